/*
 * Scene control in fragment form: it inflates the same layout, with an image that triggers a
 * scene, a slider with minus and plus labels for the scene index, and a record button revealed by
 * a long press. newInstance packs the stocked device and the device descriptor into the arguments,
 * and onCreateView only caches the widgets. refreshViewImpl places the slider and sets sceneId
 * from the limits that authorizationManagement copied from the holder. refreshViewAction shows or
 * hides the controls and binds the listeners that read and send sceneId. It has no app-launch
 * mode.
 */
package com.belritix.smartlib.business.ui.scenario;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.scenario.SceneActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;

public class SceneDetailsFragment extends BaseDetailsFragment{

    /**
     * holder action/permission
     */
    SceneActionPermHolder actionPermHolder=new SceneActionPermHolder();

    //-------------------------------------------------------------------------
    // ATTRIBUTS
    //-------------------------------------------------------------------------
    // CONTROLE SCENE ***************************************
    /**
     * ensemble des composants du curseur
     */
    private View llScene;
    /**
     * textview pour décrémenter
     */
    private TextView decrement;
    /**
     * textview pour incrémenter
     */
    private TextView increment;
    /**
     * barre de saisie scene
     */
    private SeekBar sbSceneId;

    /**
     * bouton d'enregistrement de la scene
     */
    private Button bRecord;
    /**
     * affichage de l'identifiant de scene
     */
    private TextView tvSceneId;
    /**
     * valeurs courantes/min/max du device scene
     */
    private int sceneId=0;
    /**
     * Index bounds. They stay 0 unless authorizationManagement gets finite limits, which gives a
     * zero range in which sceneId is 0.
     */
    private Integer sceneMin=Integer.valueOf(0),sceneMax=Integer.valueOf(0);
    /**
     * Starting slider position given as a scene index; refreshViewImpl subtracts sceneMin to get
     * the slider offset.
     */
    private Integer sceneDefault=Integer.valueOf(0);

    /**
     * éléments graphiques
     */
    private ImageView ivScene ;

    //-------------------------------------------------------------------------
    // Méthodes spécifiques
    //-------------------------------------------------------------------------
    /**
     * Create a new scenario fragment, initialized with arguments
     *
     * @param stkDev stocked device
     * @param dev device
     * @return A new instance of fragment Scenario Fragments.
     */
    public static final SceneDetailsFragment newInstance(StockedDevice stkDev, DeviceDescriptor dev){
        SceneDetailsFragment f=new SceneDetailsFragment();
        Bundle args = new Bundle(1);
        // The arguments are stored under the keys intent_stocked_device and intent_device, so any
        // code that reads them must use the same strings.
        args.putParcelable("intent_stocked_device", stkDev);
        args.putSerializable("intent_device", dev);
        f.setArguments(args);
        return f;
    }

    //-------------------------------------------------------------------------
    // COMPOSANTS SYSTEME
    //-------------------------------------------------------------------------
    // . gestion cycle du fragment
    // *****************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.control_scene, null);
        rootView.setBackgroundColor(Color.TRANSPARENT);

        // Lets this fragment contribute items to the options menu.
        setHasOptionsMenu(true);

        // The widgets are cached in fields that refreshViewImpl and refreshViewAction use without
        // null checks, so those methods must not run before onCreateView.
        decrement =(TextView) rootView.findViewById(R.id.tvDecrement);
        increment=(TextView) rootView.findViewById(R.id.tvIncrement);
        ivScene = (ImageView)rootView.findViewById(R.id.ivScene);
        bRecord = (Button)rootView.findViewById(R.id.bRecord);
        tvSceneId = (TextView) rootView.findViewById(R.id.tvSceneId);
        llScene = rootView.findViewById(R.id.llVitesse);
        sbSceneId = (SeekBar)rootView.findViewById(R.id.sbSceneId);

        manageBackground(rootView);

        return rootView;
    }

    //-------------------------------------------------------------------------
    // GESTION GUI
    //-------------------------------------------------------------------------
    // . mise à jour de la vue
    // *****************************************************

    @Override
    protected void refreshViewImpl() {
        // gestion du curseur
        // initialisation des valeurs du curseur
        if(sceneMin!=null && sceneMax!=null && sceneDefault!=null) {
            // Example: min 0, max 5, default 2 gives a slider max of 5, progress 2 and sceneId 2.
            // SeekBar clamps, so a default of -1 becomes progress 0 and sceneId 0. A zero range
            // fixes sceneId to sceneMin, and a negative one leaves it as it was.
            int diffMinMax=sceneMax-sceneMin;
            if(diffMinMax>0)
            {
                // utilisation du curseur
                sbSceneId.setMax(diffMinMax);
                sbSceneId.setProgress(sceneDefault-sceneMin);
                // scene identifier
                sceneId=sbSceneId.getProgress()+sceneMin;
            }
            else if(diffMinMax==0)
            {
                // scene par défaut
                sceneId=sceneMin;
            }
        }
        // Without the scene action the index text is blank, but the content description still
        // gives the index.
        String sValue=(actionPermHolder.actionSceneEnabled)?String.valueOf(sceneId):"";
        tvSceneId.setText(sValue);
        sbSceneId.setContentDescription(String.valueOf(sceneId));
    }

    @Override
    public  void refreshViewAction() {
        // restriction si pas d'action scene
        if (! actionPermHolder.actionSceneEnabled) {
            // cacher le curseur/textview
            llScene.setVisibility(View.GONE);
            // In this branch the slider is hidden and disabled, and this call binds no tap handler
            // to the image.
            tvSceneId.setVisibility(View.GONE);
            sbSceneId.setEnabled(false);
        }
        else {

            // gestion du curseur
            // initialisation des valeurs du curseur
            if(sceneMin!=null && sceneMax!=null && sceneMax-sceneMin>0) {
                // remettre le curseur/textview
                llScene.setVisibility(View.VISIBLE);
                tvSceneId.setVisibility(View.VISIBLE);
                // The labels show the raw bounds while the slider counts from 0 to the range, so
                // progress p means scene sceneMin plus p.
                decrement.setText(Integer.toString(sceneMin));
                increment.setText(Integer.toString(sceneMax));
                sbSceneId.setEnabled(true);

                // actualisation du curseur
                sbSceneId.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }

                    // authorizeRefresh goes false when a drag begins and back to true only on the
                    // image tap below.
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                        // inhiber la prise en compte de notification PropertyChanged
                        authorizeRefresh = false;
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser)
                    {
                        // Programmatic changes report fromUser as false and are skipped, so the
                        // buttons below update sceneId themselves.
                        if (fromUser)
                        {
                            // scene identifier
                            sceneId=progress+sceneMin;
                            tvSceneId.setText(String.valueOf(sceneId));
                            sbSceneId.setContentDescription(String.valueOf(sceneId));
                        }
                    }
                });
                decrement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The SeekBar clamps, so a tap at either end leaves progress and sceneId
                        // unchanged; sceneId is read back from the clamped progress.
                        sbSceneId.setProgress(sbSceneId.getProgress()-1);
                        sceneId=sbSceneId.getProgress()+sceneMin;
                        tvSceneId.setText(String.valueOf(sceneId));
                        sbSceneId.setContentDescription(String.valueOf(sceneId));
                    }
                });
                increment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirror of the decrement, stopping at the slider max.
                        sbSceneId.setProgress(sbSceneId.getProgress()+1);
                        sceneId=sbSceneId.getProgress()+sceneMin;
                        tvSceneId.setText(String.valueOf(sceneId));
                        sbSceneId.setContentDescription(String.valueOf(sceneId));
                    }
                });
            }
            else {
                // cacher
                llScene.setVisibility(View.GONE);
                // With no positive range the slider stays hidden, yet a tap on the image still
                // sends the current sceneId.
                tvSceneId.setVisibility(View.GONE);
                sbSceneId.setEnabled(false);
            }

            ivScene.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap allows refresh again and sends the SCENE action with sceneId as the
                    // INDEX argument; for example, sceneId 4 is sent as value 4 inside the Args
                    // XML.
                    authorizeRefresh=true;
                    executeAction(DevicePropertyEnum.SCENE_SC.toString(),DeviceActionEnum.SCENE.toString(),0,
                            "<Args><Arg><name>"+PropertyValueEnum.INDEX.toString()+"</name><value>"
                                    +Integer.toString(sceneId)+"</value></Arg></Args>");
                }
            });
        }

        // long press pour enregistrer la scene courante
        bRecord.setVisibility(View.INVISIBLE);
        // Every call starts with the record button disabled and hidden, though it still holds its
        // layout space.
        bRecord.setEnabled(false);
        if(actionPermHolder.actionRecEnabled) {
            ivScene.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Toggles record mode: the first long press swaps the index text for the
                    // record button, and the next one swaps it back.
                    if (bRecord.getVisibility() == View.INVISIBLE) {
                        tvSceneId.setVisibility(View.INVISIBLE);
                        bRecord.setVisibility(View.VISIBLE);
                        bRecord.setEnabled(true);
                    }
                    else {
                        // The text comes back only if it is normally visible, that is, with the
                        // scene action and a positive range.
                        if (actionPermHolder.actionSceneEnabled) {
                            // réactiver le textview
                            if (sceneMin != null && sceneMax != null) {
                                if (sceneMax - sceneMin > 0) {
                                    tvSceneId.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        bRecord.setVisibility(View.INVISIBLE);
                        bRecord.setEnabled(false);
                    }
                    // Returning true consumes the press, so the click listener does not fire on
                    // release.
                    return true;
                }
            });
            bRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records under the current sceneId with the RECORDING action, using the same
                    // argument format as SCENE, then leaves record mode.
                    executeAction(DevicePropertyEnum.SCENE_SC.toString(),DeviceActionEnum.RECORDING.toString(),0,
                            "<Args><Arg><name>"+PropertyValueEnum.INDEX.toString()+"</name><value>"
                                    +Integer.toString(sceneId)+"</value></Arg></Args>");
                    if (actionPermHolder.actionSceneEnabled) {
                        // réactiver le textview
                        if (sceneMin != null && sceneMax != null) {
                            if (sceneMax - sceneMin > 0) {
                                tvSceneId.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    bRecord.setVisibility(View.INVISIBLE);
                    bRecord.setEnabled(false);
                }
            });
        }

    }

    /**
     * Gestion des états du device
     */
    @Override
    protected void stateManagement() {
    }

    /* (non-Javadoc)
     * @see com.belritix.smartlib.business.ui.BaseDetailsFragment#authorizationManagement()
     */
    @Override
    protected boolean authorizationManagement() {
        // Returns the parent's result as is. Limits are copied only with the scene action and two
        // finite bounds; otherwise the 0 defaults stay.
        boolean res=super.authorizationManagement();
        // valeurs à afficher pour les scene
        if(actionPermHolder.actionSceneEnabled && !Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)) {
            // Casting truncates toward zero; for example, 9.7 becomes 9.
            sceneMin=(int)actionPermHolder.min;
            sceneMax=(int)actionPermHolder.max;
            sceneDefault=actionPermHolder.deft;
        }
        return res;
    }

    /* (non-Javadoc)
     * @see com.belritix.smartlib.business.ui.BaseDetailsFragment#getActionPermHolder()
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        // Returns the same instance that this fragment reads its permissions and limits from.
        return actionPermHolder;
    }

}
