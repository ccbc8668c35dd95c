package com.e1c.langtool.emf.settings;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

import com.e1c.langtool.common.StringUtils;

/**
 * Settings of an EMF feature: an id or not, an interface string or a model string. It is neither
 * camel case nor multi-line unless a subclass says so. When serialized, the feature is written as
 * the namespace URI of its package, its class name and its name, and found again in the EMF
 * package registry when read back.
 */
public class EFeatureSettingsImpl
    implements EFeatureSettings
{
    private static final long serialVersionUID = 4035312875360284410L;

    /**
     * Transient because EMF features are not serializable. writeObject stores the feature's
     * package URI, class name and name instead, and readObject resolves them.
     */
    private transient EStructuralFeature feature;
    private final boolean isId;
    private final boolean isInterface;

    public EFeatureSettingsImpl(EStructuralFeature feature, boolean isId, boolean isInterface)
    {
        this.feature = feature;
        this.isId = isId;
        this.isInterface = isInterface;
    }

    @Override
    public EStructuralFeature getEFeature()
    {
        return feature;
    }

    @Override
    public String getName()
    {
        // Settings are named as the host names features to users: Name, Synonym.
        return StringUtils.capitalize(feature.getName());
    }

    @Override
    public String getPresentation()
    {
        return getName();
    }

    @Override
    public boolean isId()
    {
        return isId;
    }

    @Override
    public boolean isCamelCase()
    {
        return false;
    }

    @Override
    public boolean isMultiLine()
    {
        return false;
    }

    @Override
    public boolean isModel()
    {
        // Model and interface are exclusive: every instance is exactly one of the two.
        return !isInterface;
    }

    @Override
    public boolean isInterface()
    {
        return isInterface;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // The three strings follow the default fields, and readObject must read them back in this
        // same order.
        out.defaultWriteObject();
        EClass eClass = feature.getEContainingClass();
        out.writeUTF(eClass.getEPackage().getNsURI());
        out.writeUTF(eClass.getName());
        out.writeUTF(feature.getName());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        String nsUri = in.readUTF();
        String className = in.readUTF();
        String featureName = in.readUTF();
        // The package must be in the global EMF registry when the settings are read back, or the
        // settings cannot be restored.
        EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(nsUri);
        EClassifier eClass = ePackage == null ? null : ePackage.getEClassifier(className);
        if (eClass instanceof EClass)
        {
            feature = ((EClass)eClass).getEStructuralFeature(featureName);
        }
        // Failing here keeps getEFeature never null, as EFeatureSettings requires, even for a
        // class or feature that has been renamed or removed.
        if (feature == null)
        {
            throw new InvalidObjectException("Unknown feature " + nsUri + '#' + className + '.' + featureName); //$NON-NLS-1$
        }
    }
}
