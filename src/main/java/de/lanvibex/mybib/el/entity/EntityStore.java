package de.lanvibex.mybib.el.entity;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import de.lanvibex.mybib.repository.Repository;
import de.lanvibex.mybib.repository.RepositoryException;
import de.lanvibex.mybib.util.ClassMappingSerializer;

/**
 * Interface fuer Personendatenbank.
 * 
 */
public interface EntityStore extends Repository {

	/**
	 * Pairs each persisted class with a name for ClassMappingSerializer. The three classes are the
	 * JPA entities of this package.
	 */
	final static ClassMappingSerializer.Entry[] CLASS_MAPPING = new ClassMappingSerializer.Entry[] {
			new ClassMappingSerializer.Entry(EntityData.class, "el.repository.entity.CEntityData"),
			new ClassMappingSerializer.Entry(EntityLink.class, "el.repository.entity.CEntityLink"),
			new ClassMappingSerializer.Entry(EntityDataSet.class, "el.repository.entity.CEntityDataSet") };

	Collection<String> getEntityUris() throws RepositoryException;

	Collection<String> getEntityUris(String filter) throws RepositoryException;

	/**
	 * EntityInfo carries the scalar values of EntityData without its fields table.
	 */
	List<EntityInfo> getEntityInfos() throws RepositoryException;

	EntityData getEntityData(String uri) throws RepositoryException;

	Collection<EntityData> getEntityData(Collection<String> uris) throws RepositoryException;

	/**
	 * Loesche eine Entitaet mit gegebener URI.
	 * 
	 * @param id
	 *            Die ID der zu loeschenden Entitaet.
	 * @throws RepositoryException
	 */
	void deleteEntity(String id) throws RepositoryException;

	/**
	 * Speichere Entity als Objekt
	 * 
	 * @param entityData
	 * @throws RepositoryException
	 */
	void saveEntityData(EntityData entityData) throws RepositoryException;

	/**
	 * The String overload below filters by tab, not by type.
	 */
	List<EntityInfo> getEntityInfos(EntityType type) throws RepositoryException;

	/**
	 * tabName is the one-character key EntityData.setLabel derives: "a" to "z", or "#".
	 */
	List<EntityInfo> getEntityInfos(String tabName) throws RepositoryException;

	/**
	 * Speichere Verknuepfungen fuer eine Entitaet.
	 * 
	 * @param entityLinks
	 *            Entity-Link.
	 * @throws RepositoryException
	 */
	void setEntityLinkSet(Collection<EntityLink> entityLinks) throws RepositoryException;

	/**
	 * Loesche einen Entity-Link fuer gegebene ID.
	 * 
	 * @param id
	 *            ID des zu loeschenden Entity-Link.
	 * @throws RepositoryException
	 */
	void deleteEntityLink(String id) throws RepositoryException;

	/**
	 * Ersetze einen Link durch einen anderen mit gleicher ID.
	 * 
	 * @param entityLink
	 * @throws RepositoryException
	 */
	void updateEntityLink(EntityLink entityLink) throws RepositoryException;

	/**
	 * Loesche Verknuepfungen fuer gegebene Entitaets-URIs.
	 * 
	 * @param entityUris
	 *            Entitaeten-URIs.
	 * @throws RepositoryException
	 */
	void deleteEntityLinkSet(Collection<String> entityUris) throws RepositoryException;

	/**
	 * Loesche alle Verknuepfungen.
	 * 
	 * @throws RepositoryException
	 */
	void deleteEntityLinkSets() throws RepositoryException;

	/**
	 * Finde alle Verknuepfungen einer Entitaet.
	 * 
	 * @param entityUri
	 *            Entitaet-URI.
	 * @return Alle Verknuepfungen einer Entitaet.
	 * @throws RepositoryException
	 */
	Collection<EntityLink> getEntityLinkSet(String entityUri) throws RepositoryException;

	/**
	 * An EntityLink's tab comes from its source label, with the same "a" to "z" or "#" rule.
	 */
	Collection<EntityLink> getEntityLinkSetByTab(String tab) throws RepositoryException;
	
	/**
	 * Finde alle Verknuepfungen fuer zugehoerige Entitaeten-URIs.
	 * 
	 * @param entityUris
	 *            Entitaeten-URIs.
	 * @return Alle Verknuepfungen der Entitaeten.
	 * @throws RepositoryException
	 */
	Map<String, Collection<EntityLink>> getEntityLinkSet(Collection<String> entityUris)
			throws RepositoryException;

	Collection<EntityLink> getEntityLinkSet() throws RepositoryException;

	Collection<String> getEntityUrisByDataSet(String dataSetName) throws RepositoryException;

	List<EntityData> getEntityIdentityDatas(String identifier) throws RepositoryException;

	void addEntityDataSet(String dataSetName, String label) throws RepositoryException;

	void removeEntityDataSet(String dataSetName) throws RepositoryException;

	Collection<EntityDataSet> getEntityDataSets() throws RepositoryException;
}
