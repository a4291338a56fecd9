/*
 * Declares report storage: lookups of report ids overall, by name or by folder, loading of Report
 * and ReportData objects, deletion, and saving, loading, listing and deleting of folders. Every
 * method may fail with RepositoryException.
 */
package de.lanvibex.mybib.el.report;

import de.lanvibex.mybib.repository.Repository;
import de.lanvibex.mybib.repository.RepositoryException;
import de.lanvibex.mybib.util.ClassMappingSerializer.Entry;

import java.util.Collection;
import java.util.List;

public interface ReportRepository extends Repository {

        /**
         * Pairs ReportId and ReportFolderId with string names for ClassMappingSerializer.
         */
        public static Entry[] CLASS_MAPPING = new Entry[] {
                new Entry(ReportId.class, "el.repository.report.CReportId"),
                new Entry(ReportFolderId.class, "el.repository.report.CReportFolderId"),
        };
		
	public Collection<ReportId> getReportIds() throws RepositoryException;
    
	public ReportData getReportData(ReportId reportid) throws RepositoryException;
	
	public Collection<String> getReportNames() throws RepositoryException;
	
	public Collection<ReportId> getReportIdsByName(String name) throws RepositoryException;

	public void deleteReport(ReportId reportId) throws RepositoryException;
	
	public List<Report> getReports(Collection<ReportId> reportIds) throws RepositoryException;
	
	public Report getReport(ReportId reportId) throws RepositoryException;
	
	public void saveFolder(ReportFolder folder) throws RepositoryException;
	
	public void deleteFolder(ReportFolderId id) throws RepositoryException;
	
	public List<ReportFolder> getSubFolders(ReportFolderId parentId) throws RepositoryException;

	public ReportFolder getFolder(ReportFolderId foldid) throws RepositoryException;

	/**
	 * Folder contents are queried here, since ReportFolder itself holds no list of reports.
	 */
	public Collection<ReportId> getReportIdsInFolder(ReportFolderId id) throws RepositoryException;
	
}
