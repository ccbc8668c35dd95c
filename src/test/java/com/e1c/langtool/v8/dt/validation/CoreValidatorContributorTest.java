/*
 * Tests the validators that the core's ValidatorRegistry returns for two mcore features. The name
 * validator refuses values that are not valid names, compares dot-separated segment counts with
 * the source and camel-cases words during preprocessing. The string-value validator refuses a
 * second line, trims surrounding line breaks, and checks the value as a name when its source is
 * one. Each check runs on a small context built by context(), which carries only the feature
 * settings and the source text.
 */
package com.e1c.langtool.v8.dt.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.settings.FeatureValueValidator.ValidationContext;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.ITranslationStorageProvider.Storage;
import com.e1c.langtool.v8.dt.TestProjects;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;

/**
 * The validators that the core's registry gives from this plug-in's contribution check and
 * normalise translated names and single-line model values.
 */
@SuppressWarnings("nls")
public class CoreValidatorContributorTest
{
    @Test
    public void nameValidatorRefusesInvalidNamesAndCamelCasesWords() throws Exception
    {
        EFeatureSettings name = McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME;
        // The validator the registry gives for the name feature's settings.
        FeatureValueValidator validator = TestProjects.service(ValidatorRegistry.class).getValidator(name);
        // Messages about invalid names start with this presentation.
        String label = name.getPresentation();

        // A single-segment source, so the value must be one valid name.
        ValidationContext single = context(name, "Products");
        assertEquals(label + ": the value is not a valid name",
            validator.isValid("Goods in stock", single).getMessage());
        assertTrue(validator.isValid("GoodsInStock", single).isOK());
        // Preprocessing joins the words and capitalizes each, so goods in stock becomes
        // GoodsInStock.
        assertEquals("GoodsInStock", validator.preprocessValue("goods in stock", single));

        // A source with two dot-separated segments; the value must have the same count.
        ValidationContext dotted = context(name, "Catalog.Products");
        assertEquals("Dot-separated segments: 3 in the value, 2 in the source",
            validator.isValid("Catalog.Goods.Stock", dotted).getMessage());
        // A trailing dot counts as an empty third segment, giving 3 against 2.
        assertEquals("Dot-separated segments: 3 in the value, 2 in the source",
            validator.isValid("Catalog.Goods.", dotted).getMessage());
        // Segments are numbered from 1; the invalid one here is the second.
        assertEquals(label + ": segment 2 is not a valid name",
            validator.isValid("Catalog.Goods stock", dotted).getMessage());
        assertTrue(validator.isValid("Catalog.Goods", dotted).isOK());
        // Only the segment that needs it is camel-cased; Catalog stays as it is.
        assertEquals("Catalog.GoodsInStock", validator.preprocessValue("Catalog.goods in stock", dotted));
    }

    @Test
    public void singleLineModelValueRefusesSecondLine() throws Exception
    {
        EFeatureSettings value = McoreFeatureSettings.Literals.STRING_VALUE__VALUE;
        FeatureValueValidator validator = TestProjects.service(ValidatorRegistry.class).getValidator(value);
        // the source is not a name, so the content validator lets any value pass
        ValidationContext context = context(value, "Товары на складе");
        // A line break inside the value is refused.
        assertEquals("The value has more than one line",
            validator.isValid("Goods\nin stock", context).getMessage());
        // A trailing line break alone passes.
        assertTrue(validator.isValid("Goods in stock\n", context).isOK());
        // Preprocessing drops the leading and trailing line breaks.
        assertEquals("Goods in stock", validator.preprocessValue("\nGoods in stock\n", context));

        // a source made of names makes the content validator check the value as a name
        assertEquals(value.getPresentation() + ": the value is not a valid name",
            validator.isValid("Goods in stock", context(value, "Goods")).getMessage());
    }

    /**
     * Gives only the key's feature settings and source value; project, storage and language are
     * null, and these checks run without them.
     */
    private static ValidationContext context(FeatureSettings settings, String source)
    {
        TranslationKey key = new TranslationKey()
        {
            @Override
            public FeatureSettings getFeatureSettings()
            {
                return settings;
            }

            @Override
            public String getValue()
            {
                return source;
            }
        };
        return new ValidationContext()
        {
            @Override
            public TranslationKey getTranslationKey()
            {
                return key;
            }

            @Override
            public IProject getProject()
            {
                return null;
            }

            @Override
            public Storage getStorage()
            {
                return null;
            }

            @Override
            public TranslateLanguage getLanguage()
            {
                return null;
            }
        };
    }
}
