package model.state;

import com.belritix.smartlib.model.enumerations.PostState;

/**
 * Position of a cover with three positions (POSITION_3POS, GLOBAL_MOTOR_POSITION states). The
 * same three positions as {@link PostState}, which the demo tables are written with: each constant
 * takes its text from its PostState twin, so a value written with one reads back with the other.
 */
public enum PosStateEnum {
	POSSTATE_HIGH(PostState.POSSTATE_HIGH),
	POSSTATE_LOW(PostState.POSSTATE_LOW),
	POSSTATE_INTERMEDIATE(PostState.POSSTATE_INTERMEDIATE);

	private final PostState postState;

	private PosStateEnum(PostState postState) {
		this.postState = postState;
	}

	@Override
	public String toString() {
		return postState.toString();
	}
}
