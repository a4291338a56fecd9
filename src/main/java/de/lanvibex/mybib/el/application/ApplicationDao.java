/*
 * Declares the storage operations for Application entities: save, delete, load by ApplicationId
 * and list all, each reporting failures as RepositoryException.
 */
package de.lanvibex.mybib.el.application;

import de.lanvibex.mybib.repository.Repository;
import de.lanvibex.mybib.repository.RepositoryException;
import de.lanvibex.mybib.util.ClassMappingSerializer;

import java.util.List;

public interface ApplicationDao extends Repository {

    /**
     * Pairs ApplicationId with the string name that a ClassMappingSerializer entry records for it.
     */
    public static final ClassMappingSerializer.Entry CLASS_MAPPING[] = new ClassMappingSerializer.Entry[]{
            new ClassMappingSerializer.Entry(ApplicationId.class, "el.repository.application.CApplicationId")};

    public void save(Application application) throws RepositoryException;

    public void delete(Application application) throws RepositoryException;

    public Application load(ApplicationId id) throws RepositoryException;

    public List<Application> findAll() throws RepositoryException;
}
