/*
 * Holds one scheduled action (target, action, device class id, room label and offset) and derives
 * a drawable id for its device type. The class id is matched to a DeviceTypeEnum constant through
 * Global.getEnumFromString. The full constructor and setClsid both recompute the icon, so it
 * follows the class id. Instances are Serializable, so the resolved resource id is stored along
 * with the other fields.
 */
package com.belritix.smartlib.model;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;

import java.io.Serializable;

import model.device.DeviceTypeEnum;

/**
 * Representation d'une tache planifiée ... ou pas
 */
public class Task implements Serializable {
	/**
	 * Fixes the version of the serialized form; changing it makes Task objects serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = -33111200096321489L;

	private String target;
	private String action;
	private String clsid;
	private String room_label;
	private int offset;
	private int imageRessource; // id de la ressource assigné pour le type du device

	/**
	 * Starts with the unknown-device icon, because clsid is still null here; the icon stays
	 * unknown until setClsid is called.
	 */
	public Task() {
		this.imageRessource = R.drawable.icon_unknow;
	}

	public Task(String _target, String _action, String _clsID, String _roomLabel, int _offset) {
		this.target = _target;
		this.action = _action;
		this.clsid = _clsID;
		this.room_label = _roomLabel;
		this.offset = _offset;
		// The reset runs before affectImageRessource because a class id matching a constant absent
		// from the switch leaves the field untouched, so this is the icon such a task shows.
		this.imageRessource = R.drawable.icon_unknow;
		this.affectImageRessource();
	}

	// Getters / Setters -----------------------------------------------------------------------------------

	public int getImageRessource() {return this.imageRessource; }

	/**
	 * Maps the class id to an icon. A null lookup result sets the unknown icon, and a listed
	 * constant sets its drawable. Several constants share one drawable, e.g. TELEVISION and
	 * SMART_TV both give icon_tv.
	 */
	private void affectImageRessource() {
		DeviceTypeEnum _type = Global.getEnumFromString(DeviceTypeEnum.class, this.clsid);
		if (_type != null) {
			switch(_type) {
				case ECLAIRAGE: this.imageRessource = R.drawable.icon_lampe; break;
				case PRISES_ELECTRIQUES: this.imageRessource = R.drawable.icon_prises; break;
				case VARIATEUR_230V: case VARIATEUR_1_10V: this.imageRessource = R.drawable.icon_lampe; break;
				case LED_RVB: this.imageRessource = R.drawable.icon_led; break;
				case VMC: case VMC_HELIOS: this.imageRessource = R.drawable.icon_vmc; break;
				case ECRAN_DE_CINEMA: this.imageRessource = R.drawable.icon_cinema; break;
				case ELECTROVANNE: this.imageRessource = R.drawable.icon_electrovanne; break;
				// Some types use a state-specific drawable (off, on or intermediate) as their
				// fixed task icon.
				case CUMULUS: this.imageRessource = R.drawable.cumulus_off; break;
				case PLANCHER_CHAUFFANT: this.imageRessource = R.drawable.plancher_chauffant_off; break;
				case PORTE_DE_GARAGE: this.imageRessource = R.drawable.icon_garage; break;
				case PORTAIL_ELECTRIQUE: this.imageRessource = R.drawable.icon_portail; break;
				case PORTE_ELECTRIQUE: this.imageRessource = R.drawable.icon_porte; break;
				case VOLET_DE_PISCINE: this.imageRessource = R.drawable.icon_voletbassin; break;
				case STORE: this.imageRessource = R.drawable.icon_storevenitien_intermediate; break;
				case STORE_BANNE: this.imageRessource = R.drawable.icon_storebanne_intermediate; break;
				case VOLET_ROULANT: this.imageRessource = R.drawable.icon_voletroulant_intermediate; break;
				case TELEVISION: case SMART_TV: this.imageRessource = R.drawable.icon_tv; break;
				case CHAUDIERE: this.imageRessource = R.drawable.icon_chaudiere_on; break;
				case CONTRE_COURANT: this.imageRessource = R.drawable.icon_nagecontrecourant; break;
				case DESHUMIDIFICATEUR: this.imageRessource = R.drawable.icon_deshumidificateur; break;
				case DUNEHD: this.imageRessource = R.drawable.icon_dunehd; break;
				case ELECTROLYSEUR: this.imageRessource = R.drawable.icon_electrolyseur; break;
				case FILTRATION_PISCINE: this.imageRessource = R.drawable.icon_filtrepiscine; break;
				case HYGROSTAT: this.imageRessource = R.drawable.icon_hygrostat_icon_on; break;
				case LECTEUR_DVD: this.imageRessource = R.drawable.icon_dvd; break;
				case RADIATEUR: case VANNE_KIEBACK_N_PETER: this.imageRessource = R.drawable.icon_radiateur; break;
				case REGULATEUR_PH: this.imageRessource = R.drawable.icon_regulateurph; break;
				case RIDEAU_HORIZONTAL: this.imageRessource = R.drawable.icon_rideaux; break;
				case RIDEAU_VERTICAL: this.imageRessource = R.drawable.icon_storebateau_intermediate; break;
				case SCENE_SCENARIO: this.imageRessource = R.drawable.icon_scenes; break;
				case SECHE_SERVIETTE: this.imageRessource = R.drawable.icon_secheserviettes; break;
				// All eight push-button, pulse and byte remote variants share one remote icon,
				// distinct from the one used for TELECOMMANDE_UNIVERSELLE below.
				case TELECOMMANDE_POUSSOIR: case TELECOMMANDE_POUSSOIR_ON: case TELECOMMANDE_POUSSOIR_OFF: case TELECOMMANDE_POUSSOIR_TOGGLE: case TELECOMMANDE_PULSE: case TELECOMMANDE_DIM_UPDOWN: case TELECOMMANDE_1BYTE: case TELECOMMANDE_2BYTE: this.imageRessource = R.drawable.icon_telecommande; break;
				case TELECOMMANDE_UNIVERSELLE: this.imageRessource = R.drawable.icon_teleco; break;
				case THERMOSTAT_D_AMBIANCE: this.imageRessource = R.drawable.icon_thermostat; break;
				case VARUNA: this.imageRessource = R.drawable.icon_varuna; break;
				case VELUX: this.imageRessource = R.drawable.icon_velux; break;
		        // A constant not listed keeps the current imageRessource. After the constructor
		        // that is icon_unknow, but after setClsid it is whatever icon the previous class
		        // id gave.
		        default: break;
			}
		} else {
			this.imageRessource = R.drawable.icon_unknow;
		}
	}

	public String getTarget() {
		return target;
	}
	public void setTarget(String _target) {
		target = _target;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getClsid() {
		return clsid;
	}
	public void setClsid(String clsid) {
		this.clsid = clsid;
		// Recomputed on every change so the icon matches the new class id, apart from the
		// default-branch case described above.
		this.affectImageRessource();
	}
	public String getRoom_label() {
		return room_label;
	}
	public void setRoom_label(String room_label) {
		this.room_label = room_label;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}

}
