package model.scenario;

/**
 * A scenario as the scenario loader holds it; only its favourite flag is set from outside.
 */
public class ScenarioDescriptor {
	private Boolean favorite;

	public void setFavorite(Boolean favorite) {
		this.favorite = favorite;
	}
}
