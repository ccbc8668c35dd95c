/*
 * Combines the validators that extension contributors give for a feature into one validator. The
 * contributor list is read from the extension registry on first need and then cached for the life
 * of the service. getValidator asks each contributor in turn and wraps what they return in a
 * CompositeValidator, which checks values and chains preprocessing in that order.
 */
package com.e1c.langtool.settings;

import com.e1c.langtool.emf.settings.EFeatureSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * The {@link ValidatorRegistry} service (a Declarative Services component). The contributors to
 * {@code com.e1c.langtool.v8.dt.validatorContributors} (element {@code contributor}, attribute
 * {@code class}) are read once, on first use.
 */
public class ValidatorRegistryImpl
    implements ValidatorRegistry
{
    private static final String EXTENSION_POINT = "com.e1c.langtool.v8.dt.validatorContributors"; //$NON-NLS-1$
    private static final String ELEMENT_CONTRIBUTOR = "contributor"; //$NON-NLS-1$
    private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

    /**
     * Stays null until the first getValidator call with non-null settings; it is volatile so that
     * a list set inside the synchronized block is seen by other threads that read it without the
     * lock.
     */
    private volatile List<ValidatorContributor> contributors;

    @Override
    public FeatureValueValidator getValidator(EFeatureSettings settings)
    {
        List<FeatureValueValidator> validators = new ArrayList<>();
        // Null settings skip the contributors, so the result has no validators: it answers OK for
        // any value and returns every value unchanged.
        if (settings != null)
        {
            for (ValidatorContributor contributor : getContributors())
            {
                Collection<FeatureValueValidator> contributed = contributor.getValidators(settings);
                // A null contribution is skipped rather than added.
                if (contributed != null)
                {
                    validators.addAll(contributed);
                }
            }
        }
        return new CompositeValidator(validators);
    }

    private List<ValidatorContributor> getContributors()
    {
        // The volatile field is read once into a local, then checked again under the lock, so
        // readContributors runs at most once even when several threads call this together.
        List<ValidatorContributor> result = contributors;
        if (result == null)
        {
            synchronized (this)
            {
                result = contributors;
                if (result == null)
                {
                    result = readContributors();
                    contributors = result;
                }
            }
        }
        return result;
    }

    private List<ValidatorContributor> readContributors()
    {
        List<ValidatorContributor> result = new ArrayList<>();
        for (IConfigurationElement element : Platform.getExtensionRegistry()
            .getConfigurationElementsFor(EXTENSION_POINT))
        {
            // Elements with any other name under the extension point are ignored.
            if (!ELEMENT_CONTRIBUTOR.equals(element.getName()))
            {
                continue;
            }
            try
            {
                Object contributor = element.createExecutableExtension(ATTRIBUTE_CLASS);
                // An object of another type is logged and dropped, and a CoreException from
                // creating it is logged; in both cases the remaining contributors are still
                // loaded.
                if (contributor instanceof ValidatorContributor)
                {
                    result.add((ValidatorContributor)contributor);
                }
                else
                {
                    Platform.getLog(getClass())
                        .error("Not a validator contributor: " + element.getAttribute(ATTRIBUTE_CLASS)); //$NON-NLS-1$
                }
            }
            catch (CoreException e)
            {
                Platform.getLog(getClass()).log(e.getStatus());
            }
        }
        // The cached list is shared between threads, so it is made unmodifiable.
        return List.copyOf(result);
    }

    /**
     * Applies its validators in turn: the first status that is not OK is the answer, and each
     * preprocessing gets the value the previous one gave.
     */
    private static final class CompositeValidator
        implements FeatureValueValidator
    {
        private final List<FeatureValueValidator> validators;

        CompositeValidator(List<FeatureValueValidator> validators)
        {
            this.validators = validators;
        }

        @Override
        public IStatus isValid(String value, ValidationContext context)
        {
            for (FeatureValueValidator validator : validators)
            {
                IStatus status = validator.isValid(value, context);
                // A null status counts as OK. Example: validators answering OK, null, an error,
                // then a warning give the error, and the fourth validator is never asked.
                if (status != null && !status.isOK())
                {
                    return status;
                }
            }
            return Status.OK_STATUS;
        }

        @Override
        public String preprocessValue(String value, ValidationContext context)
        {
            String result = value;
            for (FeatureValueValidator validator : validators)
            {
                // Example: if the first validator trims " a " to "a" and the next turns it into
                // upper case, the result is "A"; the order is contributor order, then each
                // contributor's collection order.
                result = validator.preprocessValue(result, context);
            }
            return result;
        }
    }
}
