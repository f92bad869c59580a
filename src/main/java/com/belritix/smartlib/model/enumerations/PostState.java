/*
 * The three position commands accepted for a post; toString returns text identical to each
 * constant's name.
 */
package com.belritix.smartlib.model.enumerations;

/**
 * Valeurs autorisées pour la commande d'un post
 */
public enum PostState {
	POSSTATE_HIGH ("POSSTATE_HIGH"),
	POSSTATE_LOW ("POSSTATE_LOW"),
	POSSTATE_INTERMEDIATE ("POSSTATE_INTERMEDIATE");

	private final String value;

	private PostState(String value){
		this.value = value;
	}
	
	public String toString() {
        return this.value;
    }
}
