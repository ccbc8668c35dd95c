// Stand-in for the host IDE's API: implementation of the metadata Configuration.
package com._1c.g5.v8.dt.metadata.mdclass.impl;

import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * The configuration of a project.
 */
public class ConfigurationImpl
    extends MdObjectImpl
    implements Configuration
{
    @Override
    protected EClass eStaticClass()
    {
        return MdClassPackage.Literals.CONFIGURATION;
    }

    /**
     * Only the script variant and the languages are configuration features here; the real
     * configuration has many more, such as its catalogs and subsystems.
     */
    @Override
    public ScriptVariant getScriptVariant()
    {
        return (ScriptVariant)eGet(MdClassPackage.Literals.CONFIGURATION__SCRIPT_VARIANT, true);
    }

    @Override
    public Language getDefaultLanguage()
    {
        return (Language)eGet(MdClassPackage.Literals.CONFIGURATION__DEFAULT_LANGUAGE, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<Language> getLanguages()
    {
        return (EList<Language>)eGet(MdClassPackage.Literals.CONFIGURATION__LANGUAGES, true);
    }
}
