/*
 * An empty abstract base whose only role is to declare that subclasses implement Visibility.
 */
package de.lanvibex.mybib.entity.dialog;

import de.lanvibex.mybib.dialogs.Visibility;

public abstract class EntityLinkBase implements Visibility
{    
}
