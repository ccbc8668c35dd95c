package com.e1c.langtool.platform;

/**
 * A change of a translating project.
 */
public final class TranslatingProjectChangeEvent
{
    /**
     * The kind of change.
     */
    public enum EventType
    {
        /** A project was registered with the translating project. */
        CHANGED,

        /** The translating project's workspace project is closed or deleted. */
        DEREGISTERED
    }

    private final EventType type;

    private final ITranslatingProject project;

    /**
     * @param type the kind of change
     * @param project the changed translating project
     */
    public TranslatingProjectChangeEvent(EventType type, ITranslatingProject project)
    {
        // Both values are kept as given, without checks, and the event never changes after it is
        // built.
        this.type = type;
        this.project = project;
    }

    /**
     * @return the kind of change
     */
    public EventType getType()
    {
        return type;
    }

    /**
     * @return the changed translating project
     */
    public ITranslatingProject getProject()
    {
        return project;
    }
}
