/*
 * Declares an entity type in the Kfzg hierarchy and eleven field keys. Each key is the type's
 * getType() value plus a '#' fragment. Through KfzgVocabulary it also inherits the comment key and
 * all person keys.
 */
package de.lanvibex.mybib.el.entity;

public interface KfzgVertriebenePriesterVocabulary extends KfzgVocabulary {

	public static final EntityType kfzgVertriebenePriesterType = new EntityType("entity.person.kfzg.vertriebenepriester");
	public static final String priesterGroupUri = kfzgVertriebenePriesterType.getType() + "#group";
	public static final String weiheUri = kfzgVertriebenePriesterType.getType() + "#weihe";
	public static final String diozese1Uri = kfzgVertriebenePriesterType.getType() + "#diozese1";
	public static final String functionUri = kfzgVertriebenePriesterType.getType() + "#function";
	public static final String diozese2Uri = kfzgVertriebenePriesterType.getType() + "#diozese2";
	public static final String workUri = kfzgVertriebenePriesterType.getType() + "#work";
	public static final String titleUri = kfzgVertriebenePriesterType.getType() + "#title";
	public static final String grabUri = kfzgVertriebenePriesterType.getType() + "#grab";
	public static final String fotoUri = kfzgVertriebenePriesterType.getType() + "#foto";
	public static final String imageUri = kfzgVertriebenePriesterType.getType() + "#image";
	public static final String linkUri = kfzgVertriebenePriesterType.getType() + "#link";
	
}
