package de.lanvibex.mybib.el.annotation;

import de.lanvibex.mybib.util.ClassMappingSerializer.Entry;
import de.lanvibex.mybib.repository.BaseEntity;
import de.lanvibex.mybib.repository.Repository;
import de.lanvibex.mybib.repository.RepositoryException;

/**
 * Annotation repository for annotation entities.
 */
public interface AnnotationRepository extends Repository {
	/** class mapping for persistence */
	public static final Entry[] CLASS_MAPPING = {
			new Entry(AnnotationId.class, "el.repository.annotation.CAnnotationId"),
			new Entry(Annotation.class, "el.repository.annotation.CAnnotation"),
			new Entry(AnnotationSet.class, "el.repository.annotation.CAnnotationSet") };

	/**
	 * Checks the annotation set is available.
	 */
	public boolean hasAnnotationSet(BaseEntity annotationSetId) throws RepositoryException;
	
	/**
	 * Returns the annotation set with the id.
	 * @param annotationSetId annotation set id
	 * @return annotation set data
	 */
	public AnnotationSet findAnnotationSet(BaseEntity annotationSetId) throws RepositoryException;
	
	/**
	 * Save or update the annotation object.
	 * @param annotation annotation set object
	 */
	public void saveAnnotationSet(AnnotationSet annotation) throws RepositoryException;

	/**
	 * Delete the annotation set by it's id.
	 * @param annotationSetId annotation set id
	 */
	public void deleteAnnotationSet(BaseEntity annotationSetId) throws RepositoryException;
}
