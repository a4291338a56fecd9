/*
 * Holds one report folder's id, creation value, name and parent folder id as a serializable, fully
 * mutable value object. The constructor sets all four fields, and each field has a getter and a
 * setter.
 */
package de.lanvibex.mybib.el.report2;

import de.lanvibex.mybib.el.report.ReportFolderId;

import java.io.Serializable;

public class Folder implements Serializable
{
    private static final long serialVersionUID = 1L;

    private ReportFolderId id;
    private long created;
    private String name;
    /**
     * Points to the parent by id rather than by object, so a serialized Folder carries only the
     * parent's identifier.
     */
    private ReportFolderId parentId;

    public Folder(ReportFolderId id, long created, String name, ReportFolderId parentId)
    {
        this.id = id;
        this.created = created;
        this.name = name;
        this.parentId = parentId;
    }

    public ReportFolderId getId()
    {
        return id;
    }

    public void setId(ReportFolderId id)
    {
        this.id = id;
    }

    public void setCreated(long created)
    {
        this.created = created;
    }

    public long getCreated()
    {
        return created;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ReportFolderId getParentId()
    {
        return parentId;
    }

    public void setParentId(ReportFolderId parentId)
    {
        this.parentId = parentId;
    }

}
