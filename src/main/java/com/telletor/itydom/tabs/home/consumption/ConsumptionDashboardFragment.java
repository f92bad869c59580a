/*
 * A dashboard fragment that shows energy consumption through an energy chooser, a date chooser,
 * counter and instantaneous buttons, and two charts. The historic chart sits at lstCharts[0] and
 * the distribution chart at lstCharts[1]; they go into a pager when the layout has one, otherwise
 * side by side in layoutCharts. onCreateView wires the views, and onViewCreated sends a message
 * through MyHandler, so displayMainView builds the charts and requests data afterwards on the
 * handler's thread. Between onResume and onPause the fragment observes RtData, and DATA_CHANGED
 * notifications reach onDataUpdated on the main thread, which refreshes every child view. Energy
 * or date changes fade the charts out, apply the change when the fade ends, reload data and fade
 * back in.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telletor.itydom.tabs.generic.GenericFragment;
import com.telletor.itydom.tabs.home.consumption.charts.DistributionViewLayout;
import com.telletor.itydom.tabs.home.consumption.charts.GenericChart;
import com.telletor.itydom.tabs.home.consumption.charts.HistoricViewLayout;
import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;

import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;

import helpers.StringHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.consumption.rt.ChartTypeEnum;
import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.RtDataTypeEnum;
import model.core.MonthEnum;

public class ConsumptionDashboardFragment extends GenericFragment implements Observer {

	public static final String RT_FRAGMENT_TAG = "visio_fragment";

	/**
	 * These strings travel in Message.obj, and MyHandler.handleMessage compares them with equals
	 * to choose what to run.
	 */
	public static final String MESSAGE_DISMISS_PROGRESS_BAR = "dismiss";
	public static final String MESSAGE_DISPLAY_PROGRESS_BAR = "display";
	private static final String MESSAGE_DISPLAY_NOENERGY_ALERT = "displayNoEnergyAlertView";
	private static final String MESSAGE_DISPLAY_CAPA_ALERT = "displayCapabilityAlertView";
	private static final String MESSAGE_DISPLAY_MAIN_VIEW = "displayMainView";

	private EnergyChoiceView energyChoiceView;
    private LinearLayout layoutCharts;
	private DateChoiceView dateChoiceView;
	/**
	 * energy and date stay null until chosen; loadRTData and the modifyCharts methods do nothing
	 * while either one is null.
	 */
	private RtDataTypeEnum energy = null;
	private ChartTypeLabelEnum date;
	private boolean isWaitingCapability;
	private AlertDialog capabilityAlertDialog;

	private List<RtDataTypeEnum> tabEnergy;

	private LockableLoopViewPager pager;
	/**
	 * Fixed positions: index 0 must be a HistoricViewLayout and index 1 a DistributionViewLayout,
	 * because setBarIndex, setDistributionIndex, modifyChartsDate and the animation listeners rely
	 * on them.
	 */
	GenericChart[] lstCharts;
	private ConsumptionPagerAdapter adapter;

	/**
	 * A Handler created without a Looper uses the looper of the thread that builds the fragment,
	 * so queued messages and posted runnables run on that thread.
	 */
	private MyHandler handler = new MyHandler(this);

	private InstantaneousFragment instantaneousFragment;
	private CounterFragment counterFragment;

	private Button settingsButton;

	private CounterInstantaneousButtonViewController buttonViewController;

	/**
	 * Number of steps back from today used by loadRTData: years for TOTAL, months for YEAR; -1
	 * until setBarIndex is first called.
	 */
	private int barIndex;

    private Animation.AnimationListener modifyDateAnimation;
    private Animation.AnimationListener modifyEnergyAnimation;

	/**
	 * Returns false in every case, so the back key always goes on to default handling.
	 */
	private View.OnKeyListener getOnBackPressedListener() {
		return new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
					event.getAction();
				}

				return false;
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Each new view starts with no date and no bar index, so modifyDate treats the first date
		// it gets as a change.
		date = null;
        barIndex = -1;

        // The listeners must exist before modifyDate or modifyEnergy can start a fade-out that
        // uses them.
        createAnimationListener();
		View view = inflater.inflate(R.layout.consumption_dashboard_layout,
				container, false);

		energyChoiceView = (EnergyChoiceView) view.findViewById(R.id.consumption_energy_choice_layout);

		LinearLayout layoutInstantCounter = (LinearLayout) view.findViewById(R.id.consumption_buttons_view_layout);


		Button counterButton = (Button) view.findViewById(R.id.counterButton);
		counterButton.setOnClickListener(getOnCounterClickListener());
		Button instantaneousButton = (Button) view.findViewById(R.id.instantaneousButton);
		instantaneousButton.setOnClickListener(getOnInstantaneousClickListener());

		// The controller gets the shared layout and both buttons; it is told the energy in
		// displayMainView and again after each energy change.
		buttonViewController = new CounterInstantaneousButtonViewController(this, null, layoutInstantCounter, counterButton,
				instantaneousButton);

		dateChoiceView = (DateChoiceView) view.findViewById(R.id.consumption_date_choice_layout);
		dateChoiceView.initValues(this);

		pager = (LockableLoopViewPager) view.findViewById(R.id.pager);

		// The pager exists only in some layouts; when it is null the charts go into layoutCharts,
		// and every method that touches charts checks for this.
		if (pager != null) {

			// Swiping stays off until updatePager finds both charts available.
			pager.setIsScrollable(false);
			pager.setSaveStateInstance(false);
		}

        layoutCharts = (LinearLayout) view.findViewById(R.id.chartsLayout);
		return view;
	}

    private void createAnimationListener() {

        // Runs when the fade-out started by modifyDate ends: it clears its listener, resets the
        // distribution chart, applies the new date and then fades the charts back in.
        modifyDateAnimation = new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);

                // evide les charts sauf le premier
                if (ConsumptionDashboardFragment.this.lstCharts != null) {

                    // Only the distribution chart at index 1 is reset; the historic chart keeps
                    // its content until it gets the new date.
                    GenericChart genericChart = ConsumptionDashboardFragment.this.lstCharts[1];
                    genericChart.reset();
                }

                ConsumptionDashboardFragment.this.applyModifyDate();
                startAnimationTransition(null, 0.0f, 0.99f);
            }
        };

        // Same sequence as modifyDateAnimation, but it applies the new energy instead of the date.
        modifyEnergyAnimation = new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);

                // evide les charts sauf le premier
                if (ConsumptionDashboardFragment.this.lstCharts != null) {

                    GenericChart genericChart = ConsumptionDashboardFragment.this.lstCharts[1];
                    genericChart.reset();
                }

                ConsumptionDashboardFragment.this.applyModifyEnergy();
                startAnimationTransition(null, 0.0f, 0.99f);
            }
        };
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The root view must be focusable and hold focus to receive the key events seen by the
		// back listener.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(getOnBackPressedListener());
		view.requestFocus();

		// Sent through the handler, so displayMainView runs after this callback returns rather
		// than inside it.
		sendMessageToHandler(MESSAGE_DISPLAY_MAIN_VIEW);
	}

	@Override
	public void onPause() {
		// Notifications sent while paused are not received; onResume subscribes again and
		// refreshes at once to catch up.
		RtData.getInstance().deleteObserver(this);
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		RtData.getInstance().addObserver(this);

		this.updateRunImpl();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the support Fragment's private child fragment manager field to null after detach,
		// so a later getChildFragmentManager call builds a new one; if the field is absent or not
		// writable a RuntimeException is thrown.
		try {
			// Reset the child fragment manager of the superclass by reflection
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private void displayMainView() {
		// Does nothing while a capability check is pending or once the fragment is detached from
		// its activity.
		if (this.isWaitingCapability || getActivity() == null) {
			return;
		}

		// On cache la progressBar
		if (this.dialog != null)
			sendMessageToHandler(MESSAGE_DISMISS_PROGRESS_BAR);

		// Rebuilds tabEnergy from RtData and takes its first entry as the default energy; with an
		// empty list energy stays null and the chart and data calls below return early.
		this.setTabEnergy();

		if (energy == null && tabEnergy.size() > 0) {
			energy = tabEnergy.get(0);
		}

		buttonViewController.modifyEnergy(energy);

		// ENERGY CHOICE
		energyChoiceView.setVisibility(View.VISIBLE);
		energyChoiceView.setData(this, RtData.getInstance().getDataTypeList());


		// COUNTER / INSTANTANEOUS
		buttonViewController.setVisility(View.VISIBLE);

		// DATE CHOICE
		dateChoiceView.setVisibility(View.VISIBLE);
		dateChoiceView.setData();

		// CHARTS
		lstCharts = new GenericChart[2];

		lstCharts[0] = new HistoricViewLayout(getActivity(), this, getEnergy(), getDate());
		lstCharts[0].setVisibility(View.VISIBLE);

		lstCharts[1] = new DistributionViewLayout(getActivity(), this, getEnergy(), getDate());
		lstCharts[1].setVisibility(View.VISIBLE);

        if (pager != null) {

            pager.addView(lstCharts[0]);
            pager.addView(lstCharts[1]);

            this.adapter = new ConsumptionPagerAdapter(lstCharts);
            pager.setAdapter(adapter);
            pager.setVisibility(View.VISIBLE);

        } else {

            RelativeLayout charts_bar = (RelativeLayout) layoutCharts.findViewById(R.id.chartsLayout_bar);
            LinearLayout.LayoutParams chart_bar_params = (LinearLayout.LayoutParams) charts_bar.getLayoutParams();
            charts_bar.addView(lstCharts[0]);

            RelativeLayout charts_pie = (RelativeLayout) layoutCharts.findViewById(R.id.chartsLayout_pie);
            LinearLayout.LayoutParams chart_pie_params = (LinearLayout.LayoutParams) charts_pie.getLayoutParams();
            charts_pie.addView(lstCharts[1]);

            // Landscape lays the charts out in a row with weights 3 and 7, giving the bar chart 3
            // of every 10 parts of spare width; portrait stacks them with 4 and 6.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                layoutCharts.setOrientation(LinearLayout.HORIZONTAL);
                chart_bar_params.weight = 3f;
                chart_pie_params.weight = 7f;

            } else {

                layoutCharts.setOrientation(LinearLayout.VERTICAL);
                chart_bar_params.weight = 4f;
                chart_pie_params.weight = 6f;
            }

            charts_bar.setLayoutParams(chart_bar_params);
            charts_pie.setLayoutParams(chart_pie_params);
            layoutCharts.setVisibility(View.VISIBLE);
        }

        // Fade in from alpha 0 to 0.99 with no listener, so nothing runs when it ends.
        startAnimationTransition(null, 0.0f, 0.99f);
		// The charts get the energy first, then data is requested for the current energy and date.
		this.modifyChartsEnergy();
		this.loadRTData();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Applies the same 4:6 portrait and 3:7 landscape split as displayMainView when the device
        // rotates; any other orientation value leaves the layout as it is.
        super.onConfigurationChanged(newConfig);

        RelativeLayout relativeLayoutPie = (RelativeLayout) layoutCharts.findViewById(R.id.chartsLayout_pie);
        LinearLayout.LayoutParams chart_pie_params = (LinearLayout.LayoutParams) relativeLayoutPie.getLayoutParams();
        RelativeLayout relativeLayoutHisto = (RelativeLayout) layoutCharts.findViewById(R.id.chartsLayout_bar);
        LinearLayout.LayoutParams chart_bar_params = (LinearLayout.LayoutParams) relativeLayoutHisto.getLayoutParams();

        relativeLayoutPie.setLayoutParams(chart_pie_params);
        relativeLayoutHisto.setLayoutParams(chart_bar_params);

        switch(newConfig.orientation) {

            case Configuration.ORIENTATION_PORTRAIT:

                layoutCharts.setOrientation(LinearLayout.VERTICAL);
                chart_bar_params.weight = 4f;
                chart_pie_params.weight = 6f;
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                layoutCharts.setOrientation(LinearLayout.HORIZONTAL);
                chart_bar_params.weight = 3f;
                chart_pie_params.weight = 7f;
                break;
        }

    }

    private void modifyChartsEnergy() {
		if (this.lstCharts == null || energy == null) {
			return;
		}

		for (GenericChart genericChart : this.lstCharts) {

			genericChart.modifyEnergy(energy);
		}
	}

	private void modifyChartsDate() {
		// Each chart gets the date only if the date chooser reports that chart type available for
		// it.
		if (this.lstCharts == null || date == null) {
			return;
		}

		if (this.dateChoiceView.isHistoricAvailable()) {
			this.lstCharts[0].modifyDate(this.date);
		}

		if (this.dateChoiceView.isDistributionAvailable()) {
			this.lstCharts[1].modifyDate(this.date);
		}
	}

	private void onDataUpdatedCharts() {
		if (this.lstCharts == null)  {
			return;
		}

		for (GenericChart genericChart : this.lstCharts) {

			genericChart.onDataUpdated();
		}
	}

	// Affiche un message d'alerte a partir des identifiants de ressources
	private void displayAlertViewWithID(int idTitle, int idMessage) {

		Resources res = getActivity().getResources();
		android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(
				getActivity());
		adb.setTitle(res.getString(idTitle));
		adb.setMessage(res.getString(idMessage));

		if (this.capabilityAlertDialog == null) {
			this.capabilityAlertDialog = adb.create();
		}
		if (!this.capabilityAlertDialog.isShowing()) {
			this.capabilityAlertDialog.show();
		}
	}

	public void updatePager() {

		// Posted to the handler, so it runs later on the handler's thread and reads availability
		// as it stands then.
		handler.post(new Runnable() {

			@Override
			public void run() {

				// Without a pager, each chart container is hidden when its chart type is
				// unavailable.
				if (pager == null) {
                    RelativeLayout relativeLayoutHisto = (RelativeLayout) layoutCharts.findViewById(R.id.chartsLayout_bar);
                    RelativeLayout relativeLayoutPie = (RelativeLayout) layoutCharts.findViewById(R.id.chartsLayout_pie);

					relativeLayoutHisto.setVisibility(dateChoiceView.isHistoricAvailable() ? View.VISIBLE : View.GONE);
					relativeLayoutPie.setVisibility(dateChoiceView.isDistributionAvailable() ? View.VISIBLE : View.GONE);

                    return;
                }

				// With a pager, swiping between the two pages is allowed only when both charts are
				// available.
				if (dateChoiceView.isDistributionAvailable() && dateChoiceView.isHistoricAvailable()) {

					pager.setIsScrollable(true);

				} else {

					pager.setIsScrollable(false);
				}
			}
		});
	}

	public void sendMessageToHandler(String message) {
		// obtainMessage takes a Message from the shared pool; handleMessage dispatches on its obj
		// string.
		Message completeMessage = handler.obtainMessage();
		completeMessage.obj = message;
		handler.sendMessage(completeMessage);
	}

	private void loadRTData() {

		String deviceId = RtData.getInstance().getDeviceKey();
		// Returns without loading unless there is an activity, a device key, an energy and a date.
		if (getActivity() == null || deviceId == null || energy == null || date == null) {
			return;
		}

		ChartTypeEnum chartType = date.getChartType();
		boolean needsUpdate = false;

		// Reference date: YESTERDAY goes back one day, TOTAL goes back barIndex years, YEAR goes
		// back barIndex months, and any other type keeps today. For example, YEAR with barIndex 2
		// and Calendar.MONTH 4 gives month 2; a barIndex of -1 moves one unit forward.
		Calendar selectedCalendar = Calendar.getInstance();
		if (date == ChartTypeLabelEnum.YESTERDAY) {
			selectedCalendar.add(Calendar.DAY_OF_MONTH, -1);
		} else if (date == ChartTypeLabelEnum.TOTAL) {
			selectedCalendar.add(Calendar.YEAR, getBarIndex() * -1);
		} else if (date == ChartTypeLabelEnum.YEAR) {
			selectedCalendar.add(Calendar.MONTH, getBarIndex() * -1);
		}

		LdDateDescriptor ldDate = new LdDateDescriptor();
		ldDate.setYear(selectedCalendar.get(Calendar.YEAR));
		ldDate.setMonth(MonthEnum.getMonth(selectedCalendar.get(Calendar.MONTH)));
		ldDate.setDayInMonth(selectedCalendar.get(Calendar.DAY_OF_MONTH));

		// Last value : Total value
		if (RtDataLoader.getInstance().isTotalValueLoaded(deviceId, energy, null)) {
			needsUpdate = true;
		} else {
			RtDataLoader.getInstance().loadTotalValue(deviceId, energy, null);
		}

		// Last value : Histogram value
		if (RtDataLoader.getInstance().isHistogramValueLoaded(deviceId, chartType, date, energy, null)) {
			needsUpdate = true;
		} else {
			RtDataLoader.getInstance().loadHistogramValue(deviceId, chartType, date, energy, null, ldDate);
		}

		// Last value : Pie value
		if (this.date == ChartTypeLabelEnum.YEAR || this.date == ChartTypeLabelEnum.TOTAL) {

			if (RtDataLoader.getInstance().isPieChartValueLoaded(deviceId, chartType, date, energy, ldDate)) {
				needsUpdate = true;
			} else {
				RtDataLoader.getInstance().loadPieChartValue(deviceId, chartType, date, energy, ldDate);
			}
		}

		// When any value was already cached, it is pushed to the views now instead of waiting for
		// a later notification.
		if (needsUpdate) {
			this.onDataUpdated();
		}
	}

	private View.OnClickListener getOnInstantaneousClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignored until an energy is chosen. On large screens the fragment is shown as a
				// dialog with id 0; otherwise it is added to frameContainer and pushed on the back
				// stack under "fragment_help".
				if (energy == null)
					return;

				instantaneousFragment = new InstantaneousFragment();
				if (Global.getBaseApplication(getActivity()).isLarge()) {
					instantaneousFragment.setFragmentId(ConsumptionDashboardFragment.this, 0);
					instantaneousFragment.show(
							getActivity().getSupportFragmentManager(),
							"fragment_help");
				} else {
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.frameContainer, instantaneousFragment,
									"fragment_help")
							.addToBackStack("fragment_help").commit();
				}
			}
		};
	}

	private View.OnClickListener getOnSettingsClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		};
	}

	private View.OnClickListener getOnCounterClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (energy == null)
					return;

				counterFragment = new CounterFragment();
				Bundle bundle = new Bundle();
				// The title comes from a string resource named after the energy's label clsid;
				// when no resource matches, the id is 0 and the title is empty.
				int id = getResources().getIdentifier(StringHelper.clsidToResName(energy.getLabelClsid()), "string", getActivity().getPackageName());
				bundle.putString("TitleBarText",id > 0 ? getResources().getString(id) : "");
				counterFragment.setArguments(bundle);
				counterFragment.setValues(energy);
				// Same placement as the instantaneous view: a dialog with id 1 on large screens,
				// otherwise a back-stack entry in frameContainer.
				if (Global.getBaseApplication(getActivity()).isLarge()) {
					counterFragment.setFragmentId(ConsumptionDashboardFragment.this, 1);
					counterFragment.show(
							getActivity().getSupportFragmentManager(),
							"fragment_help");
				} else {
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.frameContainer, counterFragment,
									"fragment_help")
							.addToBackStack("fragment_help").commit();
				}
			}
		};
	}

	/**
	 * Synchronized, so a refresh does not run alongside the synchronized applyModify methods on
	 * the same fragment; the counter fragment is refreshed only while it is resumed.
	 */
	synchronized public void onDataUpdated() {
		this.onDataUpdatedCharts();
		dateChoiceView.onDataUpdated();
		buttonViewController.onDataUpdated();

		if (counterFragment != null && counterFragment.isResumed()) {
			counterFragment.onDataUpdated();
		}
	}

	private void setTabEnergy() {

		// The list is reused and cleared, and it stays empty when RtData has no data type list.
		if (this.tabEnergy == null) {
			this.tabEnergy = new ArrayList<RtDataTypeEnum>();
		} else if (!this.tabEnergy.isEmpty()){
			this.tabEnergy.clear();
		}

		if (RtData.getInstance().getDataTypeList() == null) {
			return;
		}
		for (RtDataTypeEnum rdte : RtData.getInstance().getDataTypeList()) {
			this.tabEnergy.add(rdte);
		}
	}

	public int getBarIndex() {

		return this.barIndex;
	}

	/**
	 * Also moves the historic chart to this index, once the charts exist.
	 */
	public void setBarIndex(int index) {

		this.barIndex = index;

        if (this.lstCharts != null) {

            ((HistoricViewLayout)this.lstCharts[0]).setCurrentIndex(index);
        }

	}

	public void setDistributionIndex(int index) {

        if (this.lstCharts != null) {
			((DistributionViewLayout)this.lstCharts[1]).setCurrentIndex(index);
        }
	}

	/**
	 * Order matters: first page and bar index 0, the date chooser and buttons updated for the
	 * energy, then paging rules, chart date, chart energy, and finally the data load, which reads
	 * barIndex.
	 */
	synchronized private void applyModifyEnergy() {
		if (this.pager != null) {
			this.pager.setCurrentItem(0, false);
		}

		this.setBarIndex(0);
		this.dateChoiceView.modifyEnergy();

		buttonViewController.modifyEnergy(this.energy);
		this.updatePager();
		this.modifyChartsDate();
		this.modifyChartsEnergy();
		this.loadRTData();
	}

	/**
	 * Runs only when the energy really changes. The new value is stored at once, so getEnergy
	 * returns it during the fade-out, and modifyEnergyAnimation applies the rest when the fade
	 * ends.
	 */
	public void modifyEnergy(RtDataTypeEnum dataType) {

        if (energy == null || !energy.equals(dataType)) {

            this.energy = dataType;

            startAnimationTransition(modifyEnergyAnimation, 0.99f, 0.00f);
        }
	}

	public RtDataTypeEnum getEnergy() {
		return this.energy;
	}

	/**
	 * Sets the first date without a fade and without calling modifyChartsDate; it updates the
	 * paging rules and requests data right away.
	 */
	public void setInitialDate(ChartTypeLabelEnum date) {

		this.date = date;
        this.updatePager();
        this.loadRTData();
	}

	/**
	 * Same reset as applyModifyEnergy, without the energy steps: first page, bar index 0, paging
	 * rules, chart dates, then the data load.
	 */
	synchronized private void applyModifyDate() {

		if (this.pager != null) {
			this.pager.setCurrentItem(0, false);
		}

		this.setBarIndex(0);
		this.updatePager();
		this.modifyChartsDate();
		this.loadRTData();
	}

    /**
     * A 400 ms alpha fade on the pager, or on layoutCharts without one; fillAfter keeps the final
     * alpha after the fade ends.
     */
    private void startAnimationTransition(Animation.AnimationListener pListener, float pStart, float pEnd) {

        AlphaAnimation fade = new AlphaAnimation(pStart, pEnd);

        fade.setFillAfter(true);
        fade.setDuration(400);
        fade.setAnimationListener(pListener);

        if (pager != null) {

            pager.startAnimation(fade);

        } else {
            layoutCharts.startAnimation(fade);
        }
    }

	/**
	 * Same pattern as modifyEnergy: store the new date at once and let modifyDateAnimation apply
	 * it when the fade-out ends.
	 */
	public void modifyDate(ChartTypeLabelEnum date) {

        if (this.date == null || !this.date.equals(date)) {

            this.date = date;

            startAnimationTransition(modifyDateAnimation, 0.99f, 0.00f);
        }
	}

	public ChartTypeLabelEnum getDate() {
		return this.date;
	}

	public void onDialogDismiss(int action) {
	}

	@Override
	public void onProgressBackPressed() {
		// Cancels the progress dialog from the shared superclass field, then calls popView.
		dialog.cancel();
		this.popView();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only RtData.DATA_CHANGED is handled. On the main thread it refreshes directly, otherwise
		// it posts to the fragment's view, and the notice is dropped when there is no view.
		if (this.getActivity() == null) {
			return;
		}

		if (data != null && data.equals(RtData.DATA_CHANGED)) {

			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				this.updateRunImpl();
			} else if (this.getView() != null) {
				this.getView().post(new Runnable() {

					@Override
					public void run() {
						ConsumptionDashboardFragment.this.updateRunImpl();
					}
				});
			}
		}
	}

	private void updateRunImpl() {
		this.onDataUpdated();
	}

	private void displayNoEnergyAlertView() {
	}

	private void displayCapabilityAlertView() {
	}

	private void popView() {
	}

	public DateChoiceView getDateChoiceView() {
		return this.dateChoiceView;
	}

	/**
	 * Holds the fragment through a WeakReference, so queued messages do not keep it alive;
	 * messages that arrive after it has been collected are ignored.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<ConsumptionDashboardFragment> consumptionDashboardFragment;

		MyHandler(ConsumptionDashboardFragment consumptionDashboardFragment) {
			this.consumptionDashboardFragment = new WeakReference<>(consumptionDashboardFragment);
		}

		@Override
		public void handleMessage(Message msg) {

			ConsumptionDashboardFragment consumptionDashboardFragment = this.consumptionDashboardFragment.get();
			if (consumptionDashboardFragment != null) {

				// Dispatches on the string in msg.obj; a string that matches none of the constants
				// does nothing.
				if (msg.obj.equals(ConsumptionDashboardFragment.MESSAGE_DISPLAY_PROGRESS_BAR)) {

					consumptionDashboardFragment.displayProgressBar();

				} else if (msg.obj.equals(ConsumptionDashboardFragment.MESSAGE_DISMISS_PROGRESS_BAR)) {

					consumptionDashboardFragment.dismissProgressBar();

				} else if (msg.obj.equals(ConsumptionDashboardFragment.MESSAGE_DISPLAY_CAPA_ALERT)) {

					consumptionDashboardFragment.displayCapabilityAlertView();

				} else if (msg.obj.equals(ConsumptionDashboardFragment.MESSAGE_DISPLAY_NOENERGY_ALERT)) {

					consumptionDashboardFragment.displayNoEnergyAlertView();

				} else if (msg.obj.equals(ConsumptionDashboardFragment.MESSAGE_DISPLAY_MAIN_VIEW)) {

					consumptionDashboardFragment.displayMainView();
				}
			}
		}
	}
}
