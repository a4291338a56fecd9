package de.lanvibex.mybib.entity.dialog;

import javax.swing.JFrame;

import de.lanvibex.mybib.dialogs.Visibility;
import de.lanvibex.mybib.el.entity.EntityData;
import de.lanvibex.mybib.el.entity.EntityListDialog;
import de.lanvibex.mybib.el.laf.WindowFactory;
import de.lanvibex.mybib.el.viewer.Viewer;

/**
 * Plug-in making the entity windows (selected by the plug-in name "entities" in el.viewer.plugins):
 * the entity list and the window editing an entity's data. The windows are made, not shown; the caller
 * shows them.
 */
public class EntityWindowFactory implements WindowFactory
{
    public void initialize() throws Exception
    {
        // nothing
    }

    public void dispose() throws Exception
    {
        // nothing
    }

    public Visibility openWindow(JFrame parentWindow) throws Exception
    {
        return new EntityListDialog(parentWindow, Viewer.getInstance().getRepositoryService());
    }

    public Visibility openWindowWithOptions(JFrame parentWindow, EntityData entityData) throws Exception
    {
        return new EntityDataDialog(parentWindow, entityData);
    }
}
