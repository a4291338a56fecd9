/*
 * Serialized-BLOB user type whose mapped Java type is ArrayList.
 */
package de.lanvibex.mybib.repository;

import java.util.ArrayList;

public class CSerializedArrayListType extends CSerializedUserType<ArrayList>
{
   @Override
   @SuppressWarnings("unchecked")
   public Class returnedClass()
   {
      return ArrayList.class;
   }
}
