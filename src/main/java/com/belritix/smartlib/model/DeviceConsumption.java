/*
 * Holds one device's consumption entry for display: room and category identifiers, a label, a
 * value kept as a string, and an icon resource chosen from the device CLSID. The icon is
 * recomputed only when setDeviceCLSID runs. That setter looks the CLSID up as a DeviceTypeEnum
 * constant through Global.getEnumFromString and maps the constant to a drawable. Until then the
 * icon is icon_unknow. Because the class is Serializable and imageRessource is an ordinary field,
 * the chosen icon id is restored with the other fields rather than recomputed on read.
 */
package com.belritix.smartlib.model;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;

import java.io.Serializable;

import model.device.DeviceTypeEnum;

public class DeviceConsumption implements Serializable
{
    private static final long serialVersionUID = 2410795316695227189L;

    private String roomLabel;

    private String categoryCLSID;

    private String label;

    /**
     * The consumption value stays a string; nothing in this class parses it or handles units.
     */
    private String value;

    private String deviceKey;

    private String deviceCLSID;

    private String roomKey;
    
    /**
     * Starts as the unknown icon, so getImageRessource has a drawable to return even if
     * setDeviceCLSID is never called.
     */
    private int imageRessource = R.drawable.icon_unknow;

    public int getImageRessource()
    {
        return imageRessource;
    }
    
    /**
     * Derives imageRessource from deviceCLSID and is called only from setDeviceCLSID, so the field
     * must already hold the new CLSID. A null lookup result gives icon_unknow. A listed constant
     * gives its own drawable. Any other constant reaches default and leaves the current icon as it
     * is.
     */
    private void affectImageRessource()
    {
        DeviceTypeEnum type = Global.getEnumFromString(DeviceTypeEnum.class, this.deviceCLSID);

        if (type != null)
        {
            switch (type)
            {
                case ECLAIRAGE:
                    imageRessource = R.drawable.icon_lampe;
                    break;
                case PRISES_ELECTRIQUES:
                    imageRessource = R.drawable.icon_prises;
                    break;
                // Both dimmer types fall through to the same lamp icon used for ECLAIRAGE.
                case VARIATEUR_230V:
                case VARIATEUR_1_10V:
                    imageRessource = R.drawable.icon_lampe;
                    break;
                case LED_RVB:
                    imageRessource = R.drawable.icon_led;
                    break;
                // Both ventilation types share icon_vmc through the fall-through.
                case VMC_HELIOS:
                case VMC:
                    imageRessource = R.drawable.icon_vmc;
                    break;
                case ECRAN_DE_CINEMA:
                    imageRessource = R.drawable.icon_cinema;
                    break;
                case ELECTROVANNE:
                    imageRessource = R.drawable.icon_electrovanne;
                    break;
                // Some types get a drawable tied to a fixed state, such as off, on or
                // intermediate. The choice never depends on any state field of this class.
                case CUMULUS:
                    imageRessource = R.drawable.cumulus_off;
                    break;
                case PLANCHER_CHAUFFANT:
                    imageRessource = R.drawable.plancher_chauffant_off;
                    break;
                case PORTE_DE_GARAGE:
                    imageRessource = R.drawable.icon_garage;
                    break;
                case PORTAIL_ELECTRIQUE:
                    imageRessource = R.drawable.icon_portail;
                    break;
                case PORTE_ELECTRIQUE:
                    imageRessource = R.drawable.icon_porte;
                    break;
                case VOLET_DE_PISCINE:
                    imageRessource = R.drawable.icon_voletbassin;
                    break;
                case STORE:
                    imageRessource = R.drawable.icon_storevenitien_intermediate;
                    break;
                case STORE_BANNE:
                    imageRessource = R.drawable.icon_storebanne_intermediate;
                    break;
                case VOLET_ROULANT:
                    imageRessource = R.drawable.icon_voletroulant_intermediate;
                    break;
                case TELEVISION:
                case SMART_TV:
                    imageRessource = R.drawable.icon_tv;
                    break;
                case CHAUDIERE:
                    imageRessource = R.drawable.icon_chaudiere_on;
                    break;
                case CONTRE_COURANT:
                    imageRessource = R.drawable.icon_nagecontrecourant;
                    break;
                case DESHUMIDIFICATEUR:
                    imageRessource = R.drawable.icon_deshumidificateur;
                    break;
                case DUNEHD:
                    imageRessource = R.drawable.icon_dunehd;
                    break;
                case ELECTROLYSEUR:
                    imageRessource = R.drawable.icon_electrolyseur;
                    break;
                case FILTRATION_PISCINE:
                    imageRessource = R.drawable.icon_filtrepiscine;
                    break;
                case HYGROSTAT:
                    imageRessource = R.drawable.icon_hygrostat_icon_on;
                    break;
                case LECTEUR_DVD:
                    imageRessource = R.drawable.icon_dvd;
                    break;
                case VANNE_KIEBACK_N_PETER:
                // VANNE_KIEBACK_N_PETER falls through to the radiator icon.
                case RADIATEUR:
                    imageRessource = R.drawable.icon_radiateur;
                    break;
                case REGULATEUR_PH:
                    imageRessource = R.drawable.icon_regulateurph;
                    break;
                case RIDEAU_HORIZONTAL:
                    imageRessource = R.drawable.icon_rideaux;
                    break;
                case RIDEAU_VERTICAL:
                    imageRessource = R.drawable.icon_storebateau_intermediate;
                    break;
                case SCENE_SCENARIO:
                    imageRessource = R.drawable.icon_scenes;
                    break;
                case SECHE_SERVIETTE:
                    imageRessource = R.drawable.icon_secheserviettes;
                    break;
                // All eight of these remote-control variants map to icon_telecommande.
                // TELECOMMANDE_UNIVERSELLE gets icon_teleco instead.
                case TELECOMMANDE_POUSSOIR_ON:
                case TELECOMMANDE_POUSSOIR_OFF:
                case TELECOMMANDE_POUSSOIR_TOGGLE:
                case TELECOMMANDE_POUSSOIR:
                case TELECOMMANDE_PULSE:
                case TELECOMMANDE_DIM_UPDOWN:
                case TELECOMMANDE_1BYTE:
                case TELECOMMANDE_2BYTE:
                    imageRessource = R.drawable.icon_telecommande;
                    break;
                case TELECOMMANDE_UNIVERSELLE:
                    imageRessource = R.drawable.icon_teleco;
                    break;
                case THERMOSTAT_D_AMBIANCE:
                    imageRessource = R.drawable.icon_thermostat;
                    break;
                case VARUNA:
                    imageRessource = R.drawable.icon_varuna;
                    break;
                case VELUX:
                    imageRessource = R.drawable.icon_velux;
                    break;
                // Constants not listed above keep whatever icon was set before: either the initial
                // icon_unknow or the icon from an earlier setDeviceCLSID call. For example, moving
                // from ECLAIRAGE to an unlisted type leaves icon_lampe in place.
                default:
                    break;
            }
        }
        else
        {
            imageRessource = R.drawable.icon_unknow;
        }
    }

    public String getRoomLabel()
    {
        return roomLabel;
    }

    public void setRoomLabel(String roomLabel)
    {
        this.roomLabel = roomLabel;
    }

    public String getCategoryCLSID()
    {
        return categoryCLSID;
    }

    public void setCategoryCLSID(String categoryCLSID)
    {
        this.categoryCLSID = categoryCLSID;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getDeviceKey()
    {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey)
    {
        this.deviceKey = deviceKey;
    }

    public String getDeviceCLSID()
    {
        return deviceCLSID;
    }

    public void setDeviceCLSID(String deviceCLSID)
    {
        // The field is assigned before affectImageRessource because the lookup reads
        // this.deviceCLSID. In the reverse order, the icon would reflect the previous CLSID.
        this.deviceCLSID = deviceCLSID;
        affectImageRessource();
    }

    public String getRoomKey()
    {
        return roomKey;
    }

    public void setRoomKey(String roomKey)
    {
        this.roomKey = roomKey;
    }
}
