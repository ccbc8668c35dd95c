/*
 * Fills translations of a metadata object's Name during collection when the
 * fill-md-name-from-camelcase-by-synonym parameter is on. The synonym in the project's default
 * language is turned into camel case and translated into each model language by the external
 * provider registered under the CamelCaseInterfaceProvider id, and the first result for each
 * language becomes a local string of the Name value. With the parameter on, cache use is refused
 * and only sources with the mdo extension are collected; with it off, everything passes unless the
 * monitor is cancelled.
 */
package com.e1c.langtool.v8.dt.collector;

import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.collector.CollectingFilterParticipant;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.external.IExternalTranslationManager;
import com.e1c.langtool.external.IExternalTranslationProvider;
import com.e1c.langtool.external.ITranslationProviderRegistry;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.google.inject.Inject;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EMap;

/**
 * Fill md.name from camel case by synonym. Additional computed feature.
 */
public class MdNameCamelCaseFilter implements CollectingFilterParticipant
{
	private static final String MDO = "mdo";
	private static final String ID = "CamelCaseInterfaceProvider";
	
	/**
	 * Parameter name
	 */
	public static final String PARAM_NAME = "fill-md-name-from-camelcase-by-synonym";
 
	@Inject
	private IExternalTranslationManager externalTranslationManager;

	@Inject
	private ITranslatingProjectManager translatingProjectManager; 
	
    /**
     * The cache may be used only when the parameter is missing, false, or a string other than
     * true.
     */
    @Override
    public boolean canUseCollectingCache(Map<String, Object> parameters)
    {
    	return !getParameter(parameters, PARAM_NAME);
    }
    
    @Override
    public boolean canCollect(TranslationSource source, Map<String, Object> parameters, IProgressMonitor monitor)
    {
		// With the parameter absent or false, every source passes unless the monitor is cancelled.
		if (!parameters.containsKey(PARAM_NAME))
			return !monitor.isCanceled(); 

		Object parameter = getParameter(parameters, PARAM_NAME);
    	if (parameter == null || !(parameter instanceof Boolean) || (Boolean) parameter == false)
    		return !monitor.isCanceled();
    	
    	// With the parameter on, a source without a project-relative path passes unless cancelled,
    	// an mdo source always passes, and any other extension is refused.
    	IPath projectRelativePath = source.getProjectRelativePath();
    	if (projectRelativePath == null || projectRelativePath.isEmpty())
    		return !monitor.isCanceled();
    	
    	String fileExtension = projectRelativePath.getFileExtension();
    	if (fileExtension != null && fileExtension.equals(MDO))
    		return true;
    	
    	return false;
    }
    
    @Override
	public boolean needCollectRaw(TranslationSource source, Object sourceObject, FeatureValue value, Map<String, Object> parameters, IProgressMonitor monitor)
    {
    	IProject project = source.getProject();
    	if(project == null)
        {
        	return !monitor.isCanceled();
        }
    	
    	// A string value such as "true" is converted here and stored back into the parameters map.
    	boolean fillMdNameBySynonym = getParameter(parameters, PARAM_NAME);
    	
    	if(fillMdNameBySynonym)
    	{
    		// With the parameter on, false is returned for anything other than the Name feature of
    		// an MdObject stored in an mdo resource, and also when no default-language synonym
    		// exists.
    		if (!(sourceObject instanceof MdObject)) 
    			return false;

    		String featureName = value.getContextKey().getFeatureSettings().getName();
    		if (!featureName.equals("Name"))
				return false;

    		IPath path = value.getContextKey().getResourceId();
    		if(path == null || !MDO.equals(path.getFileExtension()))
			{
				return false; 
			}
    		 
        	ITranslatingProject translatingProject = translatingProjectManager.getProject(project);
        	List<TranslateLanguage> modelLanguages = translatingProject.getModelLanguages();
			TranslateLanguage sourceLanguage = translatingProject.getDefaultLanguage();			  
			EMap<String, String> synonyms = ((MdObject)sourceObject).getSynonym();
			
			if(synonyms == null)
				return false;
			
			// The synonym is looked up by the exact default language code.
			String synonym = synonyms.get(sourceLanguage.getLanguageCode());
			
			if(synonym == null || synonym.isEmpty()) {
				return false;
			}
			  
   			// One provider call per model language; an empty result leaves that language
   			// untouched, and a non-empty one overwrites any existing local string for it.
   			for (TranslateLanguage targetLanguage : modelLanguages)
			{
   				List<String> translation = getProviderById(ID).translate(toCamelCase(synonym), 
   						sourceLanguage.getLanguageCode(), targetLanguage.getLanguageCode());
  				
   				if(!translation.isEmpty()) 
   				{
   					value.getLocalStrings().put(targetLanguage.getLanguageCode(), translation.get(0));
   				}
			}  
    	}
        return !monitor.isCanceled();
    }
    
    /**
     * Reads a flag from the map: a Boolean is used as is, a String is parsed case-insensitively
     * and written back as a Boolean so later reads take the first branch, and anything else counts
     * as false.
     */
    private boolean getParameter(Map<String, Object> parameters, String key) {
    	Object value = parameters.get(key);
    	if (value instanceof Boolean)
    		return (Boolean) value;
    	if (value instanceof String) {
    		boolean parameter = Boolean.parseBoolean((String) value);
    		parameters.put(key, parameter);
    		return parameter; 
    	}
    	return false;
    }
     
    private IExternalTranslationProvider getProviderById(String providerId) {
		ITranslationProviderRegistry providersManager = externalTranslationManager.getTranslationProviderRegistry();
		return providersManager.getExternalTranslationProvider(providerId);
	}

	private String toCamelCase(String name) {
		return StringUtils.textToCamelCase(name);
	}
}
