/*
 * Serialized-BLOB user type whose mapped Java type is Hashtable.
 */
package de.lanvibex.mybib.repository;

import java.util.Hashtable;

public class CSerializedHashtableType extends CSerializedUserType<Hashtable>
{
   @Override
   @SuppressWarnings("unchecked")
   public Class returnedClass()
   {
      return Hashtable.class;
   }
}
