/*
 * Shows a scene device as a view that can be embedded: an image that triggers the scene, a slider
 * with minus and plus labels to pick a scene index, and a record button revealed by a long press.
 * The constructor first calls authorizationManagement to copy the index limits from the permission
 * holder, then inflates the layout and finds the widgets, then calls refreshView and
 * refreshViewAction in that order. refreshViewImpl places the slider and sets sceneId.
 * refreshViewAction picks one of three modes (launch an Android app, hide the slider, or full
 * scene control) and binds the listeners. Every listener shares the sceneId field, which both the
 * scene and record actions send as the index argument.
 */
package com.belritix.smartlib.business.ui.scenario;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.helpers.PictureHelper;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.scenario.SceneActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;

/**
 * The scene control state lives in fields so that the listeners bound in refreshViewAction always
 * read the latest sceneId when they fire.
 */
public class SceneDetailView extends BaseDetailView{

    /**
     * holder action/permission
     */
    private SceneActionPermHolder actionPermHolder=new SceneActionPermHolder();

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
     * Integer bounds of the index range. They stay 0 unless authorizationManagement finds finite
     * limits, which gives a zero range and leaves sceneId at 0.
     */
    private Integer sceneMin=Integer.valueOf(0),sceneMax=Integer.valueOf(0);
    /**
     * Starting position given as a scene index, not as a slider offset; refreshViewImpl subtracts
     * sceneMin from it.
     */
    private Integer sceneDefault=Integer.valueOf(0);

    /**
     * éléments graphiques
     */
    private ImageView ivScene ;

    public SceneDetailView(StockedDevice stkDev, DeviceDescriptor dev,
            Context context) {
        super( stkDev, dev,context);

        // Runs after super() returns, so the holder and the 0 defaults from the field initializers
        // already exist; it must come before the refresh calls so the slider uses the real limits.
        authorizationManagement();

        // gestion de la vue xml d'édition
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent and then added to this view, so the layout's children become
        // reachable through this.findViewById below.
        View rootView = inflater.inflate(R.layout.control_scene, null);
        this.addView(rootView);
        this.setBackgroundColor(Color.TRANSPARENT);

        decrement=(TextView)this.findViewById(R.id.tvDecrement);
        increment=(TextView)this.findViewById(R.id.tvIncrement);
        ivScene = (ImageView)this.findViewById(R.id.ivScene);
        bRecord = (Button)this.findViewById(R.id.bRecord);
        tvSceneId = (TextView) findViewById(R.id.tvSceneId);
        // The slider group uses the layout id llVitesse; refreshViewAction shows or hides it as
        // one block.
        llScene = findViewById(R.id.llVitesse);
        sbSceneId = (SeekBar)findViewById(R.id.sbSceneId);
        // Every widget must be looked up before these calls, because the refresh methods use the
        // fields without null checks.
        refreshView();

        refreshViewAction();
        
    }

    /* (non-Javadoc)
     * @see com.belritix.smartlib.business.ui.BaseDetailView#refreshViewImpl()
     */
    @Override
    public void refreshViewImpl() {

        // partie commune
        // ajout du traitement d'affichage des scenes
        if(device.getDevc_clsid()==DeviceTypeEnum.MOBILE_SCHEME){
            // lien android scheme
            // affichage de l'image
            if(device.getPicture_key()!=null && device.getPicture_key().contains("PICT")){
                // Keys containing PICT are loaded from the server into ivScene; any other key, or
                // none, falls back to the bundled URL-scheme icon.
                PictureHelper.loadPictureFromServerByKey(context, ivScene, device.getPicture_key(),
                        "BASE", 0, null, true,null);
            }
            else{
                ivScene.setImageResource(R.drawable.icon_urlscheme);
            }
        }
        else {
            // gestion du curseur
            // initialisation des valeurs du curseur
            if(sceneMin!=null && sceneMax!=null && sceneDefault!=null) {
                // Example: min 1, max 10, default 3 gives a slider max of 9, progress 2 and
                // sceneId 3. SeekBar clamps progress to 0..max, so a default of 15 lands on
                // progress 9 and sceneId 10. A zero range fixes sceneId to sceneMin, and a
                // negative range leaves sceneId unchanged.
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
            // Without the scene action the index text stays empty, but the content description
            // always carries the index for accessibility.
            String sValue=(actionPermHolder.actionSceneEnabled)?String.valueOf(sceneId):"";
            tvSceneId.setText(sValue);
            sbSceneId.setContentDescription(String.valueOf(sceneId));

        }

    }

    /* (non-Javadoc)
     * @see com.belritix.smartlib.business.ui.BaseDetailView#refreshViewAction()
     */
    @Override
    public  void refreshViewAction() {
        // restriction si pas d'action scene
        if (actionPermHolder != null && actionPermHolder.actionSchemeEnabled
                && actionPermHolder.android_scheme!=null) {
            // cacher le curseur/textview
            llScene.setVisibility(View.GONE);
            tvSceneId.setVisibility(View.GONE);
            sbSceneId.setEnabled(false);

            // In app-launch mode the image is the only control: tapping it opens the package named
            // by android_scheme.
            ivScene.setEnabled(true);
            // gestion du lancement de l'entité android scheme
            ivScene.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        // getLaunchIntentForPackage returns null when the package is not installed
                        // or has no launcher activity; that case opens the package's store page
                        // through a market URI instead.
                        Intent runApp = context.getPackageManager().getLaunchIntentForPackage(actionPermHolder.android_scheme);
                        if(runApp==null){
                            // application absente : redirection vers le store
                            runApp = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK is needed because context may not be an Activity, and
                            // starting an activity from a non-Activity context without this flag
                            // throws.
                            runApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            runApp.setData(Uri.parse("market://details?id="+actionPermHolder.android_scheme));
                            context.startActivity(runApp);
                        }
                        else
                        {
                            runApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(runApp);
                        }
                    }
                    catch (Exception e)
                    {
                        // A failed start, such as no app able to handle the market URI, is only
                        // logged, and the tap then does nothing.
                        e.printStackTrace();
                    }
                }
            });

        }
        else if (! actionPermHolder.actionSceneEnabled) {
            // cacher le curseur/textview
            llScene.setVisibility(View.GONE);
            // In this branch the slider is hidden and disabled, and no tap handler is bound to the
            // image.
            tvSceneId.setVisibility(View.GONE);
            sbSceneId.setEnabled(false);
        }
        else {

            // gestion du curseur
            // initialisation des valeurs du curseur
            if(sceneMin!=null && sceneMax!=null && sceneMax-sceneMin>0) {
                // remettre le curseur/textview
                llScene.setVisibility(View.VISIBLE);
                // The end labels show the raw bounds, for example 1 and 10, while the slider
                // itself runs from 0 to sceneMax minus sceneMin.
                tvSceneId.setVisibility(View.VISIBLE);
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

                    // authorizeRefresh is cleared when a drag starts and is set back to true only
                    // by the image tap below.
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
                        // Only user drags update sceneId here. Programmatic setProgress calls
                        // report fromUser as false, so the buttons below recompute sceneId
                        // themselves.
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
                        // SeekBar clamps the new progress, so a tap at progress 0 keeps it at 0
                        // and sceneId stays sceneMin. sceneId is read back from the clamped value
                        // rather than decremented.
                        sbSceneId.setProgress(sbSceneId.getProgress()-1);
                        sceneId=sbSceneId.getProgress()+sceneMin;
                        tvSceneId.setText(String.valueOf(sceneId));
                        sbSceneId.setContentDescription(String.valueOf(sceneId));
                    }
                });
                increment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clamped at the slider max in the same way: with min 1 and max 10, a tap
                        // at 10 keeps sceneId at 10.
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
                // With a range of 0 or less the slider is hidden, but the image still triggers the
                // scene using whatever sceneId refreshViewImpl left.
                tvSceneId.setVisibility(View.GONE);
                sbSceneId.setEnabled(false);
            }

            ivScene.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap allows refresh again and sends the SCENE action. The index travels
                    // in an XML Args block under the INDEX name; for example, sceneId 3 is sent as
                    // value 3.
                    authorizeRefresh=true;
                    executeAction(DevicePropertyEnum.SCENE_SC.toString(),DeviceActionEnum.SCENE.toString(),0,
                            "<Args><Arg><name>"+PropertyValueEnum.INDEX.toString()+"</name><value>"
                                    +Integer.toString(sceneId)+"</value></Arg></Args>");
                }
            });
        }

        // long press pour enregistrer la scene courante
        bRecord.setVisibility(View.INVISIBLE);
        // Reset on every call so the record button starts hidden and disabled; INVISIBLE keeps its
        // layout space, unlike GONE.
        bRecord.setEnabled(false);
        // Without the recording permission, this call binds neither the long-press handler nor the
        // record handler.
        if(actionPermHolder.actionRecEnabled) {
            ivScene.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press toggles record mode: the first one shows the record button in
                    // place of the index text, and the next one hides it again.
                    if (bRecord.getVisibility() == View.INVISIBLE) {
                        tvSceneId.setVisibility(View.INVISIBLE);
                        bRecord.setVisibility(View.VISIBLE);
                        bRecord.setEnabled(true);
                    }
                    else {
                        // The index text is restored only when it is normally shown, that is, with
                        // the scene action and a positive range.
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
                    // Returning true consumes the long press, so the image's click listener does
                    // not fire when the press ends.
                    return true;
                }
            });
            bRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the current sceneId with the RECORDING action, using the same Args
                    // format as SCENE, then leaves record mode as a second long press would.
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

    /* (non-Javadoc)
     * @see com.belritix.smartlib.business.ui.BaseDetailView#authorizationManagement()
     */
    @Override
    protected boolean authorizationManagement() {
        // The parent's result is returned unchanged. The scene limits are copied only when the
        // scene action is allowed and both bounds are finite.
        boolean res=super.authorizationManagement();
        // valeurs à afficher pour les scene
        if(actionPermHolder.actionSceneEnabled && !Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)) {
            // Casting truncates the float bounds toward zero; for example, 2.9 becomes 2 and -1.5
            // becomes -1.
            sceneMin=(int)actionPermHolder.min;
            sceneMax=(int)actionPermHolder.max;
            sceneDefault=actionPermHolder.deft;
        }
        return res;
    }

	/* (non-Javadoc)
	 * @see com.belritix.smartlib.business.ui.BaseDetailView#getActionPermHolder()
	 */
	@Override
	protected ActionPermHolder getActionPermHolder() {
		// Returns the same holder instance that this class reads its flags and limits from.
		return actionPermHolder;
	}

}
