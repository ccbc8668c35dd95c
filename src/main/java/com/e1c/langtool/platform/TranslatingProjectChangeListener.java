package com.e1c.langtool.platform;

/**
 * Listens to the changes of translating projects reported by {@link ITranslatingProjectManager}.
 */
@FunctionalInterface
public interface TranslatingProjectChangeListener
{
    /**
     * Called after a translating project has changed.
     *
     * @param event the change, never {@code null}
     */
    void translatingProjectChanged(TranslatingProjectChangeEvent event);
}
