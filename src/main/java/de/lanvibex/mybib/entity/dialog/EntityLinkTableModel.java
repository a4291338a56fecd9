/*
 * A Swing table model over the entity links that RepositoryCache returns for one starting letter.
 * updateData rebuilds everything: it groups the fetched links by source URI, adds a reversed
 * BACKWARD_LINK entry for each SAMEAS_LINK and EXPLICIT_LINK, and keeps only the highest-ranked
 * types for each source/target pair. filter() then flattens the result into the row list, applying
 * the link-type and data-set filters. Both filters are static, so all instances share them.
 * Row-based edit and delete methods persist through RepositoryCache or DocumentStore and then
 * adjust the rows. A change event from Messages makes the table rebuild its structure.
 */
package de.lanvibex.mybib.entity.dialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import de.lanvibex.mybib.accesscounts.DocumentStore;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.entity.EntityData;
import de.lanvibex.mybib.el.entity.EntityLink;
import de.lanvibex.mybib.el.entity.LinkType;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.repository.BaseEntity;

public class EntityLinkTableModel extends AbstractTableModel implements ChangeListener
{
    private static final Log LOG = LogFactory.getLog(EntityLinkTableModel.class);
    
    private static final long serialVersionUID = 1L;

    public static final int COL_ENTITY_POS = 0;
    public static final int COL_ENTITY_SOURCE_DATASET = 1;
    public static final int COL_ENTITY_URI = 2;
    public static final int COL_ENTITY_TARGET_DATASET = 3;
    public static final int COL_ENTITY_LINK = 4;    
    public static final int COL_LINK_TYPE = 5;
    public static final int COL_LINK_REASON = 6;
    
    private DocumentStore repositoryService;
    private String beginLabelLetter;
    private Map<String, Collection<EntityLink>> entityDatas = new Hashtable<String, Collection<EntityLink>>();
    private Map<String, Set<String>> label2uriMap = new Hashtable<String, Set<String>>();
    /**
     * Maps source URI to its entries. LinkEntry does not override equals or hashCode, so these
     * HashSets treat entries by identity and only reject the very same object twice.
     */
    private Map<String, Set<LinkEntry>> uri2linkMap = new Hashtable<String, Set<LinkEntry>>();
    /**
     * The visible rows. Their order follows Hashtable iteration, not any sort.
     */
    private List<LinkEntry> linkEntriesList = new ArrayList<LinkEntry>();
    /**
     * Static, so every model instance and every caller of the getters share these sets. The
     * getters return the live sets themselves.
     */
    private static Set<LinkType> linkTypeFilterSet = new HashSet<LinkType>();
    private static Set<String> dataSetNameFilterSet = new HashSet<String>();

    /**
     * Replaces the contents rather than the set, so references obtained earlier see the change.
     * Rows change only after the next filter() call.
     */
    public static void setLinkTypeFilter(Set<LinkType> filter)
    {
        linkTypeFilterSet.clear() ;
        linkTypeFilterSet.addAll(filter) ;
    }
    
    public static Set<LinkType> getLinkTypeFilter()
    {        
        return linkTypeFilterSet;
    }
    
    public static void setDataSetNameFilter(Set<String> filter)
    {
        dataSetNameFilterSet.clear() ;
        dataSetNameFilterSet.addAll(filter) ;
    }
    
    public static Set<String> getDataSetNameFilter()
    {        
        return dataSetNameFilterSet;
    }
    
    public synchronized int getRowCount()
    {
        return linkEntriesList.size();
    }
    
    public synchronized Object getValueAt(int rowIndex, int columnIndex)
    {
        LinkEntry linkEntry = linkEntriesList.get(rowIndex);
        
        switch (columnIndex)
        {
            case COL_ENTITY_POS:
                // Row numbers are one-based and zero-padded to six digits, so row index 0 shows as
                // "000001".
                return String.format("%1$06d", rowIndex + 1);  //$NON-NLS-1$                
            case COL_ENTITY_SOURCE_DATASET:
                return linkEntry.getSourceDataSetName() ;
            case COL_ENTITY_URI:
                // This column shows the source label, under the header that getColumnName gives
                // for COL_ENTITY_URI.
                return linkEntry.getSourceLabel();
            case COL_ENTITY_TARGET_DATASET:
                return linkEntry.getTargetDataSetName() ;
            case COL_ENTITY_LINK: 
                return linkEntry.getTargetLabel() ;            
            case COL_LINK_TYPE:
                return linkEntry.type;
            case COL_LINK_REASON:
                return linkEntry.description;
            default:
                return Messages.getString("CEntityLinkModel.unknown"); //$NON-NLS-1$
        }
    }
    
    public synchronized boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Cells are never edited in the table; changes go through setLinkEntry, setLinkType and
        // removeLinkEntry.
        return false;
    }

    public synchronized String getColumnName(int column)
    {
        switch (column)
        {
            case COL_ENTITY_POS:
                return "Pos"; //$NON-NLS-1$
            case COL_ENTITY_SOURCE_DATASET:
                return "Source Data Set";              
            case COL_ENTITY_URI:
                return "Source URI";
            case COL_ENTITY_TARGET_DATASET:
                return "Target Data Set";                        
            case COL_ENTITY_LINK:
                return "Target URI";
            case COL_LINK_TYPE:
                return "Type";
            case COL_LINK_REASON:
                return "Reason";
            default:
                return Messages.getString("CEntityLinkModel.unknown"); //$NON-NLS-1$
        }
    }
    
    public synchronized int getColumnCount()
    {
        // Must match the seven COL_ constants 0 to 6 used by getValueAt and getColumnName.
        return 7;
    }
    
    public EntityLinkTableModel(DocumentStore repositoryService, String beginLabelLetter) throws Exception
    {
        this.repositoryService = repositoryService ;
        this.beginLabelLetter = beginLabelLetter;        
        // Each construction adds SUGGESTION back into the shared filter, even if an earlier
        // setLinkTypeFilter call removed it.
        EntityLinkTableModel.linkTypeFilterSet.add(LinkType.SUGGESTION) ;        
        Messages.addChangeListener(this) ;
    }

    /**
     * Numeric strength from 4 down to 0; a higher number means a stronger kind of link.
     */
    public enum LinkRank
    {
        FORWARD_LINK(4),
        BACKWARD_LINK(3),
        INDIRECT_LINK(2),
        SUGGESTION(1),
        UNKNOWN(0);
        
        public int rank ;
        
        private LinkRank(int rank)
        {
            this.rank = rank ;
        }

        public int getRank()
        {
            return rank;
        }
    }
    
    /**
     * Any Throwable is wrapped in an Exception. clear() runs first, so if the fetch fails the
     * model is left empty and no table event is fired, because filter() is never reached.
     */
    public synchronized void updateData(boolean addBackwardLinks) throws Exception
    {
        try
        {            
            clear() ;
                                        
            // The letter is lower-cased before the cache lookup; addBackwardLinks is passed on to
            // the cache unchanged.
            for (EntityLink link : RepositoryCache.getEntityLinkSetByTab2(beginLabelLetter.toLowerCase(), addBackwardLinks))
            {                
                Set<LinkEntry> uriLinkSet = uri2linkMap.get(link.getSourceUri()) ;                
                
                if (uriLinkSet == null)
                {
                    uriLinkSet = new HashSet<LinkEntry>() ;
                    uri2linkMap.put(link.getSourceUri(), uriLinkSet) ;
                }                
                
                LinkEntry linkEntry = new LinkEntry(link.getId(),  
                                                    link.getSourceDataSetName (),
                                                    link.getSourceUri(),
                                                    link.getSourceLabel(),
                                                    link.getTargetDataSetName(),
                                                    link.getTargetUri(),
                                                    link.getTargetLabel(),
                                                    link.getDescription(),
                                                    link.getType()) ;
                
                linkEntry.setSourceLabel(link.getSourceLabel()) ;
                linkEntry.setTargetLabel(link.getTargetLabel()) ;
                uriLinkSet.add(linkEntry) ;
            }
                        
            // create backward links for each sameAs and explicit link
            
            Map<String, Set<LinkEntry>> tmpUri2linkMap = new Hashtable<String, Set<LinkEntry>>() ;
            
            // Reversed entries go into a separate map so that uri2linkMap is not modified while
            // its values are being iterated.
            for (Set<LinkEntry> linkSet : uri2linkMap.values())
            {
                for (LinkEntry link : linkSet)
                {
                    if (link.type.equals(LinkType.SAMEAS_LINK) ||
                        link.type.equals(LinkType.EXPLICIT_LINK))
                    {
                        // Reverses the link: source and target (data set, URI and label) are
                        // swapped, a fresh id is assigned, and the type is set to BACKWARD_LINK.
                        // For example, A→B of type SAMEAS_LINK yields B→A of type BACKWARD_LINK,
                        // filed under B.
                        LinkEntry backwardLink = new LinkEntry(BaseEntity.uniqueId(), 
                                                               link.getTargetDataSetName(),
                                                               link.targetUri, 
                                                               link.getTargetLabel(),
                                                               link.getSourceDataSetName(), 
                                                               link.sourceUri, 
                                                               link.getSourceLabel(),
                                                               link.description,
                                                               LinkType.BACKWARD_LINK) ;
                        
                        backwardLink.setSourceLabel(link.getTargetLabel()) ;
                        backwardLink.setTargetLabel(link.getSourceLabel()) ;
                        Set<LinkEntry> linkSet2 = tmpUri2linkMap.get(link.targetUri) ;
                        
                        if (linkSet2 == null)
                        {
                            linkSet2 = new HashSet<LinkEntry>() ;
                            tmpUri2linkMap.put(link.targetUri, linkSet2) ;
                        }
                        
                        linkSet2.add(backwardLink) ;
                    }
                }
            }    
            
            // Merge step: a URI with no existing entries takes over the temporary set; otherwise
            // the reversed entries are added to the existing set.
            for (String uri : tmpUri2linkMap.keySet())
            {
                Set<LinkEntry> linkSet2 = tmpUri2linkMap.get(uri) ;                
                Set<LinkEntry> linkSet = uri2linkMap.get(uri) ;
                
                if (linkSet == null)
                {
                    uri2linkMap.put(uri, linkSet2) ;
                }
                else
                {
                    linkSet.addAll(linkSet2) ;
                }
            }
            
            // filter data set by rank
            
            for (Set<LinkEntry> linkSet : uri2linkMap.values())
            {
                // group links by source/target pair
                
                Map<String, Set<LinkEntry>> pair2LinkSet = new Hashtable<String, Set<LinkEntry>> () ;
                
                for (LinkEntry linkEntry : linkSet)
                {                    
                    // Every entry in one linkSet has the same source URI, so the "source#target"
                    // key in effect groups the entries by target.
                    Set<LinkEntry> tmpLinkSet = pair2LinkSet.get(linkEntry.sourceUri + "#" + linkEntry.targetUri) ;//$NON-NLS-1$
                                        
                    if (tmpLinkSet == null)
                    {
                        // Sorts from highest to lowest rank. It returns 0 only for the same object
                        // and -1 for distinct entries of equal rank, so the TreeSet keeps every
                        // distinct entry and only orders them.
                        tmpLinkSet = new TreeSet<LinkEntry>(new Comparator() {
                            
                            private int compareLinks(LinkEntry obj1, LinkEntry obj2)
                            {
                                if (obj1.type.getRank() < obj2.type.getRank())   
                                    return 1 ;    
                                else if (obj1.type.getRank() > obj2.type.getRank())   
                                    return -1 ;    
                                else if (obj1.equals(obj2))  
                                    return 0 ;
                                else
                                    return -1 ;
                            }
                            
                            public int compare(Object obj1, Object obj2)
                            {
                                return compareLinks((LinkEntry)obj1, (LinkEntry)obj2) ;
                            }                                                        
                        }) ;
                        pair2LinkSet.put(linkEntry.sourceUri + "#" + linkEntry.targetUri, tmpLinkSet) ;//$NON-NLS-1$
                    }
                    
                    tmpLinkSet.add(linkEntry) ;
                }
                
                // find the highest rank of each pair and remove all links with a lower rank
                
                for (String pairKey : pair2LinkSet.keySet())
                {
                    Set<LinkEntry> pairLinks = pair2LinkSet.get(pairKey) ;
                    
                    // A pair with a single link has nothing to prune.
                    if (pairLinks.size() < 2)
                        continue ;
                    
                    // The search starts from UNKNOWN's rank, so any type with a higher rank
                    // replaces it.
                    LinkType highestRank = LinkType.UNKNOWN ;
                    
                    for (LinkEntry linkEntry : pairLinks)
                    {
                        if (linkEntry.type.getRank() > highestRank.getRank())
                            highestRank = linkEntry.type ;
                    }
                    
                    for (LinkEntry linkEntry : pairLinks)
                    {
                        // Removal happens in linkSet, the map's set, while iterating pairLinks, a
                        // separate TreeSet, so the loop is not disturbed. For example, with ranks
                        // 3, 3 and 1 the rank-1 entry is dropped and both rank-3 entries stay.
                        if (linkEntry.type.getRank() < highestRank.getRank())
                            linkSet.remove(linkEntry) ;
                    }
                    
                }
            }
            
            filter() ;
        }
        catch (Throwable throwable)
        {
            throw new Exception (throwable) ;            
        }        
    }
    
    /**
     * Rebuilds the rows from uri2linkMap and notifies the table. UNKNOWN entries pass the type
     * check whatever it contains; any other type must be in the type filter. Both data set names
     * must be in the data-set filter, so if that filter is empty, no rows are shown.
     */
    public synchronized void filter()
    {
        linkEntriesList.clear() ;
        
        for (Set<LinkEntry> linkSet : uri2linkMap.values())
        {
            for (LinkEntry linkEntry : linkSet)
            {
                if (!linkEntry.type.equals(LinkType.UNKNOWN) &&
                    !linkTypeFilterSet.contains(linkEntry.type))
                    continue ;
                
                if (dataSetNameFilterSet.contains(linkEntry.getSourceDataSetName()) &&
                    dataSetNameFilterSet.contains(linkEntry.getTargetDataSetName()))
                    linkEntriesList.add(linkEntry) ;
            }
        }
        
        fireTableDataChanged() ;
    }
    
    public synchronized String getUri(int row)
    {
        // Returns the source URI of the row, not the target URI.
        return linkEntriesList.get(row).sourceUri ;
    }
    
    public synchronized LinkEntry getLinkEntry(int row)
    {
        return linkEntriesList.get(row) ;            
    }
    
    /**
     * Persists a copy of the entry through RepositoryCache. filter() then rebuilds the rows from
     * uri2linkMap, so the table shows whatever object the map holds; an entry edited in place, as
     * EntityLinkDialog does, is already that object. If persisting fails, the error is logged and
     * the rows are left unchanged.
     */
    public synchronized void setLinkEntry(int row, LinkEntry linkEntry)
    {
        try
        {
            EntityLink link = new EntityLink() ;
            link.setId(linkEntry.id) ;
            link.setSourceDataSetName(linkEntry.getSourceDataSetName()) ;
            link.setSourceUri(linkEntry.sourceUri);
            link.setSourceLabel(linkEntry.getSourceLabel()) ;
            link.setTargetDataSetName(linkEntry.getTargetDataSetName()) ;
            link.setTargetUri(linkEntry.targetUri) ;
            link.setTargetLabel(linkEntry.getTargetLabel()) ;
            link.setType(linkEntry.type);
            link.setDescription(linkEntry.description) ;
            
            RepositoryCache.updateEntityLink(link) ;
            linkEntriesList.set(row, linkEntry) ;
            filter() ;
        }
        catch (Exception exception)
        {
            LOG.error("", exception);
        }
    }
    
    /**
     * The in-memory type changes only after the cache update succeeds. This method fires no table
     * event itself.
     */
    public synchronized void setLinkType(int row, LinkType type)
    {
        try
        {
            LinkEntry linkEntry = linkEntriesList.get(row) ;                        
            EntityLink link = new EntityLink() ;
            link.setId(linkEntry.id) ;
            link.setSourceDataSetName(linkEntry.getSourceDataSetName()) ;
            link.setSourceUri(linkEntry.sourceUri);
            link.setSourceLabel(linkEntry.getSourceLabel()) ;
            link.setTargetDataSetName(linkEntry.getTargetDataSetName()) ;
            link.setTargetUri(linkEntry.targetUri) ;
            link.setTargetLabel(linkEntry.getTargetLabel()) ;
            link.setType(type);
            link.setDescription(linkEntry.description) ;
            
            RepositoryCache.updateEntityLink(link) ;
            linkEntry.type = type ;            
            System.out.println(linkEntry.sourceUri + " " + linkEntry.targetUri) ;
        }
        catch (Exception exception)
        {
            LOG.error("", exception);
        }
    }
        
    /**
     * Rows must be valid indices into the current list. Each deletion goes through DocumentStore;
     * the id is collected only if the delete did not throw, so rows whose deletion failed stay in
     * the list.
     */
    public synchronized void removeLinkEntry(int[] rows)
    {
        Set<String> idSet = new HashSet<String> () ;
        
        for (int row : rows)
        {
            try
            {            
                LinkEntry linkEntry = getLinkEntry(row) ;            
                repositoryService.deleteEntityLink(linkEntry.id) ;
                idSet.add(linkEntriesList.get(row).id) ;
            }
            catch (Exception exception)
            {
                LOG.error("", exception);
            }
        }
        
        // Rows are removed by id after all deletions are done, so the indices used in the first
        // loop keep pointing at the same entries.
        for (String id : idSet)
        {
            for (LinkEntry linkEntry : linkEntriesList)
            {
                if (linkEntry.id.equals(id))
                {
                    // The break stops after the first match, which ends the foreach before the
                    // modified list is iterated again.
                    linkEntriesList.remove(linkEntry) ;
                    break ;
                }
            }
        }
        
        // One deletion event is fired for each requested index, using the indices from before
        // removal.
        for (int row : rows)
        {           
            fireTableRowsDeleted(row, row) ;
        }
    }
        
    public synchronized EntityData getSourceEntityInfo(int row) throws Exception
    {
        // Looks up the entity through RepositoryCache by the row's source URI; the next method
        // does the same for the target URI.
        return RepositoryCache.getEntityData2(linkEntriesList.get(row).sourceUri, false) ;
    }
    
    public synchronized EntityData getTargetEntityInfo(int row) throws Exception
    {
        return RepositoryCache.getEntityData2(linkEntriesList.get(row).targetUri, false) ;
    }
        
    public synchronized EntityData getEntityData(String uri) throws Exception
    {        
        return repositoryService.getEntityData(uri) ;
    }
    
    public synchronized void stateChanged(ChangeEvent event)
    {
        // A structure change makes JTable rebuild its columns and ask for the header names again.
        fireTableStructureChanged() ;
    }
    
    /**
     * Fires no table event; updateData relies on filter() to notify listeners afterwards.
     */
    public synchronized void clear()
    {
        entityDatas.clear() ;
        label2uriMap.clear() ;
        uri2linkMap.clear() ;
        linkEntriesList.clear() ;
    }
    
    /**
     * A mutable row object shared between the map, the row list and EntityLinkDialog. Without an
     * equals override it is compared by identity.
     */
    public static class LinkEntry
    {
        /**
         * The repository id used when deleting and updating this link.
         */
        public String id ;
        
        private String sourceDataSetName ;
        private String sourceUri ;
        private String sourceLabel ;
        private String targetDataSetName ;
        private String targetUri ;
        private String targetLabel ;
        private String description ;        
        private LinkType type ;
       
        public LinkEntry(String id, String sourceDataSetName, String sourceUri, String sourceLabel, String targetDataSetName, String targetUri, String targetLabel, String description, LinkType type)        
        {
            this.id = id ;
            this.sourceDataSetName = sourceDataSetName ;
            this.sourceUri = sourceUri ;
            this.sourceLabel = sourceLabel ;
            this.targetDataSetName = targetDataSetName ;
            this.targetUri = targetUri ;
            this.targetLabel = targetLabel ;
            this.description = description ;
            this.type = type ;
        }        
        
        public void setSourceLabel(String label)
        {
            this.sourceLabel = label ;
        }
        
        public synchronized String getSourceLabel()
        {
            return sourceLabel;
        }
                
        public void setTargetLabel(String label)
        {
            this.targetLabel = label ;
        }
        
        public synchronized String getTargetLabel()
        {
            return targetLabel;
        }
                
        public synchronized String getSourceDataSetName()
        {
            return sourceDataSetName ;
        }
        
        public synchronized String getTargetDataSetName()
        {
            return targetDataSetName ;
        }
        
        public String getDescription()
        {
            return description ;
        }
        
        public LinkType getType()
        {            
            return type ;
        }        

        public String getSourceUri()
        {
            return sourceUri ;
        }
        
        public void setSourceUri(String sourceUri)
        {
            this.sourceUri = sourceUri ;
        }
        
        public String getTargetUri()
        {
            return targetUri ;
        }
        
        public void setTargetUri(String targetUri)
        {
            this.targetUri = targetUri ;
        }
    
        public void setType(LinkType type)
        {
            this.type = type ;
        }
        
        public void setDescription(String description)
        {
            this.description = description ;
        }
    }
}
