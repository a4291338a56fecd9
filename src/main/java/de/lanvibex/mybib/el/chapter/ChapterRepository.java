/*
 * Declares chapter lookups on top of the document repository: ids overall or per document,
 * ChapterInfo summaries, full Chapter objects and a per-document count, each able to fail with
 * RepositoryException.
 */
package de.lanvibex.mybib.el.chapter;

import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.DocumentRepository;
import de.lanvibex.mybib.repository.RepositoryException;
import de.lanvibex.mybib.util.ClassMappingSerializer.Entry;

import java.util.List;

public interface ChapterRepository extends DocumentRepository {

        /**
         * Pairs ChapterId with a string name for ClassMappingSerializer; as an interface field it
         * is implicitly final, though the array's elements can still be replaced.
         */
        public static Entry[] CLASS_MAPPING = new Entry[] {
                new Entry(ChapterId.class, "el.repository.monograph.CChapterId"),
        };
		
        public List<ChapterId> getAllChapterIds() throws RepositoryException;

        public List<ChapterId> getChapterIdsByDocument(DocumentId documentId) throws RepositoryException;

        public ChapterInfo getChapterInfo(ChapterId chapterId) throws RepositoryException;

        public List<ChapterInfo> getChapterInfos(DocumentId documentId) throws RepositoryException;

        public List<ChapterInfo> findChapterInfos(DocumentId documentId, String pattern) throws RepositoryException;

		public Chapter getChapter(ChapterId chapterId) throws RepositoryException;

        public int getNumberOfChapters(DocumentId documentId) throws RepositoryException;

}
