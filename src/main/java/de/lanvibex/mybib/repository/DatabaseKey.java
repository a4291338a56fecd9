package de.lanvibex.mybib.repository;

/**
 * Key of an embedded database opened by the RepositoryManager.
 */
public class DatabaseKey
{
}
