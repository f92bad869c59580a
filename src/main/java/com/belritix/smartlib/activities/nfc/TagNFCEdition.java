package com.belritix.smartlib.activities.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.nfc.NFCDeleteTag;
import com.belritix.smartlib.asynchronous.nfc.NFCLoadTask;
import com.belritix.smartlib.base.BaseActivity;
import com.belritix.smartlib.model.NFCCheckExistenceResult;

import java.util.ArrayList;

/**
 * Lists registered tags and deletes one after confirmation. A loader slides in during loading and
 * slides out when the list arrives.
 */
public class TagNFCEdition extends BaseActivity {

	/*
	 * Attributes
	 */
	private ListView lvNfc;

	/*
	 * Components
	 */
	private NFCSelectionAdapter adapter;

	/*
	 * Animation
	 */
	private Animation fadeInAnimation;
	private TranslateAnimation translateBottom;
	private TranslateAnimation translateTop;
	private RotateAnimation rotateAnimation;
	private View rlLoader;
	private View ivLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		this.setContentView(R.layout.activity_tag_selection);

		Intent intent = this.getIntent();
		// All setup, including the load, runs only when an intent is present.
		if (intent != null) {

			this.lvNfc = (ListView) this.findViewById(R.id.lvNfc);
			this.lvNfc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Refers to the adapter field, which is replaced by each load or delete
					// callback.
					final NFCCheckExistenceResult tag = adapter.getItem(position);
					if (tag != null) {

						AlertDialog.Builder builder = new AlertDialog.Builder(TagNFCEdition.this);
						builder.setMessage(TagNFCEdition.this.getString(R.string.nfc_delete).replace(TagNFCEdition.this.getString(R.string.nfc_scenar_label_to_replace), tag.getScenarioLabel()))
						.setCancelable(false)
						.setPositiveButton(TagNFCEdition.this.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {

								// Deletion is by tag id. The remaining tags come back through
								// deleteNFCTagCallBack.
								NFCDeleteTag deleteTag = new NFCDeleteTag(TagNFCEdition.this, tag.getIdTag());
								deleteTag.execute();
							}
						}).setNegativeButton(TagNFCEdition.this.getString(R.string.common_no), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});

						AlertDialog dialog = builder.create();
						dialog.show(); 
					}

				}
			});

			//Animations
			this.rlLoader = this.findViewById(R.id.rlLoader);
			this.ivLoader = this.findViewById(R.id.ivLoader);

			this.rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotate_loading);

			Animation.AnimationListener progressAnimationListener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The spinner starts rotating when the slide-in actually begins, after its 200
					// ms offset.
					TagNFCEdition.this.ivLoader.startAnimation(TagNFCEdition.this.rotateAnimation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			};

			//Translate animation
			this.translateBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			// Slides the loader from one own height below into place. Motion runs from 200 ms to
			// 600 ms.
			this.translateBottom.setStartOffset(200);
			this.translateBottom.setDuration(400);
			this.translateBottom.setInterpolator(new DecelerateInterpolator());
			this.translateBottom.setAnimationListener(progressAnimationListener);

			this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);

			Animation.AnimationListener progressAnimationListenerTop = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Stops the spinner and hides the loader once it has moved out, so it does not
					// keep rotating off screen.
					TagNFCEdition.this.ivLoader.clearAnimation();
					TagNFCEdition.this.rlLoader.setVisibility(View.GONE);
				}
			};

			// Moves the loader from its place down by its own height over 600 ms.
			this.translateTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
			this.translateTop.setDuration(600);
			this.translateTop.setInterpolator(new AccelerateInterpolator());
			this.translateTop.setAnimationListener(progressAnimationListenerTop);

			// Made visible first, so the slide-in is seen.
			this.rlLoader.setVisibility(View.VISIBLE);
			this.rlLoader.startAnimation(this.translateBottom);

			//nfc
			NFCLoadTask nfcLoadTask = new NFCLoadTask(this);
			// Started last, because its callback uses the fade-in and slide-out animations built
			// above.
			nfcLoadTask.execute();
		}
	}

	/**
	 * Shows the remaining tags after a deletion
	 * 
	 * @param tags
	 */
	public void deleteNFCTagCallBack(ArrayList<NFCCheckExistenceResult> tags) {

		// A null list hides the view. An empty list is still shown, as an empty list.
		if (tags != null) {
			this.adapter = new NFCSelectionAdapter(this, tags);
			this.lvNfc.setAdapter(this.adapter);

			this.lvNfc.setVisibility(View.VISIBLE);
		} else {
			this.lvNfc.setVisibility(View.GONE);
		}

	}

	/*
	 * Shows the loaded tags and hides the loader
	 */
	public void loadNFCTagCallBack(ArrayList<NFCCheckExistenceResult> tags) {

		// A null or empty result leaves the list as it was. The loader still leaves in every case.
		if (tags != null && tags.size() > 0) {
			this.adapter = new NFCSelectionAdapter(this, tags);
			this.lvNfc.setAdapter(this.adapter);

			this.lvNfc.setVisibility(View.VISIBLE);
			this.lvNfc.startAnimation(this.fadeInAnimation);
		} 

		this.rlLoader.startAnimation(this.translateTop);
	}

	/***************************************************************
	 * CLASSE POUR LA LISTE
	 ********************************************************/
	/**
	 * Adapter ============> classe helper qui s'occupe de la création des vues et du
	 * remplissage de la liste à partir de notre liste qu'on lui aura passée à
	 * l'initialisation On peut donc travailler sur la liste et "notifier" à
	 * l'adapter que la liste a changée pour mettre à jour l'apparence de la
	 * listview
	 * */
	private class NFCSelectionAdapter extends BaseAdapter {

		/*
		 * Attributes
		 */
		private Activity activity;
		private ArrayList<NFCCheckExistenceResult> tags = null;
		private LayoutInflater layoutInflater;

		/**
		 * Constructeur
		 * 
		 * @param a
		 *            l'activité qui contient la listeview
		 * @param t
		 *            la liste des tags à afficher
		 */
		public NFCSelectionAdapter(Activity a, ArrayList<NFCCheckExistenceResult> t) {
			this.activity = a;
			this.tags = t;
			this.layoutInflater = LayoutInflater.from(this.activity);
		}

		/**
		 * @return the number of elements
		 */
		public int getCount() {
			// Assumes a non-null list. Both callbacks only create the adapter with non-null tags.
			return this.tags.size();
		}

		/**
		 * Get the element at the current position
		 * 
		 * @param position
		 *            de l'élément
		 */
		public NFCCheckExistenceResult getItem(int position) {
			return this.tags.get(position);
		}

		/**
		 * Get the current position's item id
		 * 
		 * @param position
		 */
		public long getItemId(int position) {
			// The position doubles as id, so ids are not stable across deletions.
			return position;
		}

		/**
		 * Creates a view for a given position in the list The View that is
		 * displayed in the list is at position num. A natural implementation
		 * will work from the convertView, re-using the convertView when
		 * possible and filling it with the data of the element at position num
		 * 
		 * @param position
		 *            de la vue
		 * @param convertView
		 *            la vue à retourner
		 * @param parent
		 *            le parent view
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			// Le holder pour afficher les labels
			ViewHolderTag holder;

			if (convertView == null) {

				convertView = this.layoutInflater.inflate(R.layout.item_tag, null);

				holder = new ViewHolderTag();

				holder.tvIdTag = (TextView) convertView.findViewById(R.id.tvIdTag);
				holder.tvScenario = (TextView) convertView.findViewById(R.id.tvScenario);
				holder.tvSiteLabel = (TextView) convertView.findViewById(R.id.tvSiteLabel);
				holder.tvUserLabel = (TextView) convertView.findViewById(R.id.tvUserLabel);
				holder.tvTagAccess = (TextView) convertView.findViewById(R.id.tvTagAccess);

				// The holder is kept on the row so recycled views skip the findViewById calls.
				convertView.setTag(holder);

			} else {
				holder = (ViewHolderTag) convertView.getTag();
			}

			//Modification de la vue
			NFCCheckExistenceResult tag = this.getItem(position);
			holder.tvIdTag.setText(tag.getIdTag());
			holder.tvScenario.setText(tag.getScenarioLabel());
			holder.tvSiteLabel.setText(tag.getLabel());
			holder.tvUserLabel.setText(tag.getUser());

			// A null value is replaced by empty text, so a recycled row does not keep the previous
			// tag's text.
			if (tag.getLocal() != null) {
				holder.tvTagAccess.setText(tag.getLocal());
			} else {
				holder.tvTagAccess.setText("");
			}

			return convertView;
		}
	}

	/***************************************************************
	 * VIEWHOLDER POUR LA LISTE
	 ********************************************************/
	/**
	 * ViewHolder qui contient les labels d'une ligne de tag.
	 * 
	 */
	static class ViewHolderTag {
		private TextView tvIdTag;
		private TextView tvScenario;
		private TextView tvSiteLabel;
		private TextView tvUserLabel;
		private TextView tvTagAccess;
	}
}
