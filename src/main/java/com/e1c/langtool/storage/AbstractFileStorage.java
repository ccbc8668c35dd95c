/*
 * Keeps one PropertiesFile for each project file that a subclass maps keys to through getFile and
 * getEntryKey. Each is created on first lookup and reused afterwards. getTranslation and change
 * work under the storage's monitor. A change that really alters an entry marks its file dirty,
 * then writes it at once, or at the outermost endBatchUpdate when a batch is open. Listeners are
 * told after change returns, outside the lock. getFile receives the project set by initialize, so
 * initialize comes before any lookup. saveFiles writes what is still dirty for one language and
 * reports a hash of each file's content.
 */
package com.e1c.langtool.storage;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.google.common.hash.HashFunction;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * A storage of a project's settings that keeps its translations in Java properties files of the
 * project, one file per language (and per resource for context storages).
 */
abstract class AbstractFileStorage
    implements ITranslationStorageProvider.Storage
{

    private final StorageID id;

    /**
     * Copy-on-write, so notification can iterate while listeners add or remove themselves without
     * holding the storage lock.
     */
    private final List<IStorageValueChangedListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Keyed by workspace file: two translation keys that map to the same file share one
     * LanguageFile and so edit one in-memory Properties. Guarded by the storage monitor.
     */
    private final Map<IFile, LanguageFile> files = new HashMap<>();

    /** Files changed with auto-save during a batch update, written when it ends. */
    private final Set<LanguageFile> toSave = new LinkedHashSet<>();

    /**
     * Nesting count of open batch updates. While it is above zero, auto-saved changes wait in
     * toSave.
     */
    private int batchDepth;

    private IProject project;

    protected AbstractFileStorage(StorageID id)
    {
        this.id = id;
    }

    /**
     * @return the file of the project that holds the key's translation into the language, or
     *         {@code null} when the key has no place in this storage
     */
    protected abstract IFile getFile(IProject project, TranslationKey key, String languageCode);

    /**
     * @return the key of the translation in its file, or {@code null} when the key has none
     */
    protected abstract String getEntryKey(TranslationKey key);

    @Override
    public StorageID getId()
    {
        return id;
    }

    @Override
    public String getSegment()
    {
        return id.getSegment();
    }

    @Override
    public void addValueChangedListener(IStorageValueChangedListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeValueChangedListener(IStorageValueChangedListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public synchronized String getTranslation(TranslationKey key, TranslateLanguage language)
    {
        LanguageFile file = getLanguageFile(key, language);
        String entryKey = getEntryKey(key);
        // A key with no place in this storage reads as an empty string, never null; for example, a
        // non-context key asked of a context storage.
        if (file == null || entryKey == null)
        {
            return ""; //$NON-NLS-1$
        }
        // get() first reloads from disk when the file changed there and holds no unsaved edits.
        return file.properties.get().getProperty(entryKey, ""); //$NON-NLS-1$
    }

    @Override
    public void setTranslation(TranslationKey source, TranslateLanguage language, String translation,
        boolean autoSave)
    {
        // Listeners hear only of a real change. A read-only storage, a key with no place, or the
        // same value gives no event.
        if (change(source, language, translation, autoSave))
        {
            notifyListeners(source, language);
        }
    }

    @Override
    public void removeTranslation(TranslationKey source, TranslateLanguage language, boolean autoSave)
    {
        // A null translation tells change to remove the entry.
        if (change(source, language, null, autoSave))
        {
            notifyListeners(source, language);
        }
    }

    @Override
    public void moveTranslation(TranslationKey fromSource, TranslationKey toSource, TranslateLanguage language,
        boolean autoSave)
    {
        String translation = getTranslation(fromSource, language);
        // An empty value means there is nothing to move. Otherwise the removal and the set each
        // save and notify on their own, so listeners get two events.
        if (!translation.isEmpty())
        {
            removeTranslation(fromSource, language, autoSave);
            setTranslation(toSource, language, translation, autoSave);
        }
    }

    @Override
    public synchronized void beginBatchUpdate()
    {
        batchDepth++;
    }

    @Override
    public synchronized void endBatchUpdate()
    {
        batchDepth--;
        // Pending files are written only when the outermost batch closes; for example, begin,
        // begin, end leaves a depth of 1 and saves nothing.
        if (batchDepth == 0)
        {
            // LinkedHashSet keeps the order in which files were first queued. A failed save is
            // logged and that file stays dirty.
            for (LanguageFile file : toSave)
            {
                save(file);
            }
            toSave.clear();
        }
    }

    @Override
    public void initialize(IProject project)
    {
        this.project = project;
    }

    @Override
    public synchronized Map<IFile, byte[]> saveFiles(TranslateLanguage language, HashFunction hashFunction)
    {
        Map<IFile, byte[]> result = new HashMap<>();
        for (LanguageFile file : files.values())
        {
            // Only files already looked up through this storage are in the map; they are matched
            // by language code.
            if (file.languageCode.equals(language.getLanguageCode()) && file.properties.isDirty())
            {
                byte[] bytes = save(file);
                // Null means the save failed and was logged, so that file gets no hash. A file
                // deleted for having no entries returns empty bytes and still gets the hash of
                // empty content.
                if (bytes != null)
                {
                    result.put(file.properties.getFile(), hashFunction.hashBytes(bytes).asBytes());
                }
            }
        }
        // Files written here are no longer dirty, so they leave the pending batch set and are not
        // written again when the batch ends.
        toSave.removeIf(file -> !file.properties.isDirty());
        return result;
    }

    /**
     * Sets ({@code translation} not {@code null}) or removes a translation.
     *
     * @return {@code true} if the storage changed
     */
    private synchronized boolean change(TranslationKey key, TranslateLanguage language, String translation,
        boolean autoSave)
    {
        LanguageFile file = getLanguageFile(key, language);
        String entryKey = getEntryKey(key);
        if (isReadOnly() || file == null || entryKey == null)
        {
            return false;
        }
        // Properties.remove and setProperty both return the previous value, so one call makes the
        // change and also yields what to compare against.
        Object old = translation == null ? file.properties.get().remove(entryKey)
            : file.properties.get().setProperty(entryKey, translation);
        // No change: for example, setting "Goods" where "Goods" is stored, or removing an absent
        // key. It returns false without marking the file dirty.
        if (translation == null ? old == null : translation.equals(old))
        {
            return false;
        }
        file.properties.markDirty();
        if (autoSave)
        {
            if (batchDepth > 0)
            {
                toSave.add(file);
            }
            else
            {
                save(file);
            }
        }
        return true;
    }

    private LanguageFile getLanguageFile(TranslationKey key, TranslateLanguage language)
    {
        IFile file = getFile(project, key, language.getLanguageCode());
        if (file == null)
        {
            return null;
        }
        // The language code is kept with the file so that saveFiles can pick one language's files.
        return files.computeIfAbsent(file, f -> new LanguageFile(language.getLanguageCode(), new PropertiesFile(f)));
    }

    private byte[] save(LanguageFile file)
    {
        try
        {
            return file.properties.save();
        }
        catch (CoreException e)
        {
            // The failure is logged rather than thrown, so a setter does not fail on a workspace
            // error. The null return tells saveFiles to skip the hash.
            Platform.getLog(getClass()).log(Status.error("Cannot save translation file " //$NON-NLS-1$
                + file.properties.getFile().getFullPath(), e));
            return null;
        }
    }

    private void notifyListeners(TranslationKey key, TranslateLanguage language)
    {
        for (IStorageValueChangedListener listener : listeners)
        {
            listener.valueChanged(this, key, language);
        }
    }

    /**
     * A translation file and the language it holds.
     */
    private static final class LanguageFile
    {

        private final String languageCode;

        private final PropertiesFile properties;

        private LanguageFile(String languageCode, PropertiesFile properties)
        {
            this.languageCode = languageCode;
            this.properties = properties;
        }
    }
}
