package model.audiovideo.multiroom;

/**
 * A group of multiroom players; its coordinator is the player the others follow.
 */
public class GroupDescriptor {
	private String coordinatorKey;

	public String getCoordinatorKey() {
		return coordinatorKey;
	}
}
