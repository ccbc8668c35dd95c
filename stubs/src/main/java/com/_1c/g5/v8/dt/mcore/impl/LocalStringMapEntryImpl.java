// Stand-in for the host IDE's API: an entry of a String-to-String EMap of local strings (language code to text).
package com._1c.g5.v8.dt.mcore.impl;

import com._1c.g5.v8.dt.mcore.McorePackage;

import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An entry of a local-string map such as the synonym of a metadata object: the key is a language
 * code, the value the text in that language.
 */
public class LocalStringMapEntryImpl
    extends MinimalEObjectImpl.Container
    implements BasicEMap.Entry<String, String>
{
    private int hash = -1;

    @Override
    protected EClass eStaticClass()
    {
        return McorePackage.Literals.LOCAL_STRING_MAP_ENTRY;
    }

    @Override
    protected int eStaticFeatureCount()
    {
        return 0;
    }

    @Override
    public String getKey()
    {
        return (String)eGet(McorePackage.Literals.LOCAL_STRING_MAP_ENTRY__KEY, true);
    }

    @Override
    public void setKey(String key)
    {
        eSet(McorePackage.Literals.LOCAL_STRING_MAP_ENTRY__KEY, key);
    }

    @Override
    public String getValue()
    {
        return (String)eGet(McorePackage.Literals.LOCAL_STRING_MAP_ENTRY__VALUE, true);
    }

    @Override
    public String setValue(String value)
    {
        String oldValue = getValue();
        eSet(McorePackage.Literals.LOCAL_STRING_MAP_ENTRY__VALUE, value);
        return oldValue;
    }

    @Override
    public int getHash()
    {
        if (hash == -1)
        {
            String key = getKey();
            hash = key == null ? 0 : key.hashCode();
        }
        return hash;
    }

    @Override
    public void setHash(int hash)
    {
        this.hash = hash;
    }
}
