// Stand-in for the host IDE's API: implementation of the metadata Language.
package com._1c.g5.v8.dt.metadata.mdclass.impl;

import com._1c.g5.v8.dt.metadata.mdclass.Language;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * A language of a configuration.
 */
public class LanguageImpl
    extends MdObjectImpl
    implements Language
{
    @Override
    protected EClass eStaticClass()
    {
        return MdClassPackage.Literals.LANGUAGE;
    }

    @Override
    public String getLanguageCode()
    {
        return (String)eGet(MdClassPackage.Literals.LANGUAGE__LANGUAGE_CODE, true);
    }

    @Override
    public void setLanguageCode(String value)
    {
        eSet(MdClassPackage.Literals.LANGUAGE__LANGUAGE_CODE, value);
    }
}
