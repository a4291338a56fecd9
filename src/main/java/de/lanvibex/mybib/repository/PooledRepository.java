package de.lanvibex.mybib.repository;

// Hilfsklasse für die Verwaltung der Referenzen auf ein Repository im Pool
class PooledRepository
{
   private Repository repository = null;

   private int refCount = 0;

   public PooledRepository( Repository repository )
   {
      this.repository = repository;
   }

   public Repository getRepository()
   {
      return this.repository;
   }

   /**
    * Not synchronized itself; RepositoryManager calls it under its class lock.
    */
   public void acquire()
   {
      ++refCount;
   }

   // Rückgabewert besagt, ob die letzte Referenz freigegeben wurde
   public boolean release()
   {
      // Each acquire by the same thread must be matched by one release. true means the repository
      // can go back to the idle pool.
      --refCount;
      if ( refCount == 0 )
         return true;
      else
         return false;
   }
}
