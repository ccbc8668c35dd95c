/*
 * Decides whether a workspace file can be collected for translation and creates the collectors for
 * it. isSupport accepts files outside the skipped extension whose project is translating and whose
 * path maps to a non-empty qualified name. createCollectors then opens and ends a background BUILD
 * operation, reads the model in a reused or read-only transaction, finds the top object by that
 * name and delegates to the collecting service. When no top object exists, it falls back to the
 * model's external resource for the same platform URI.
 */
package com.e1c.langtool.v8.dt.collector;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.operations.ProjectPipelineJob;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureCollectorFactory;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.FeatureValueCollector;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.naming.QualifiedName;

@SuppressWarnings("restriction")
public class V8FileFeatureCollectorFactory
implements FeatureCollectorFactory
{	
	/**
	 * Compared case-sensitively, so an extension such as "BSL" is not skipped.
	 */
	private static final Set<String> SKIP_EXT = Set.of("bsl");
	
	@Inject
	private IBmModelManager modelManager;

	@Inject
	private ITranslatingProjectManager projectManager;
			
	@Inject
	private IFeatureValueCollectingService collectingService;
	
	@Inject
	private IQualifiedNameFilePathConverter qualifiedNameFilePathConverter;
	
	@Inject
	private IDtProjectManager dtProjectManager;
	
	@Inject
	private IWorkspaceOrchestrator workspaceOrchestrator;
	
	public boolean isSupport(Object object) {
		if (!(object instanceof IFile file)) {
			return false;
		}
		
		if (file.getFileExtension() != null && SKIP_EXT.contains(file.getFileExtension()))
			return false;
		
		// Files of projects unknown to the translating project manager, or of projects that are
		// not translating, are rejected.
		ITranslatingProject translatingProject = this.projectManager.getProject(file.getProject());
		if (translatingProject != null && translatingProject.isTranslating()) {
			QualifiedName fqn = this.qualifiedNameFilePathConverter.getFqn(file);
			if (fqn == null || fqn.isEmpty()) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	public Set<FeatureValueCollector> createCollectors(Object object, ICollectingParameters parameters,
			BiConsumer<Object, FeatureValue> addAction)
	{		
		// Callers must pass an IFile; otherwise Assert.isLegal throws IllegalArgumentException.
		Assert.isLegal(object instanceof IFile, "Object must be IFile");
		
		IFile file = (IFile) object;
		IProject project = file.getProject();		
		
		IDtProject dtProject = this.dtProjectManager.getDtProject(project);
		// Returns an immutable empty set here, while the later early exits return mutable linked
		// sets.
		if (dtProject == null) {
			return Collections.emptySet();
		}
		
		Object handle = workspaceOrchestrator.beginBackgroundOperation("create-v8-file-collector", Arrays.asList(dtProject), ProjectPipelineJob.BUILD);
	    workspaceOrchestrator.endOperation(handle);
	    		
		IBmModel model = this.modelManager.getModel(project);
		if (model == null) {
			return Sets.newLinkedHashSet();
		}
		
		Set<FeatureValueCollector> collectors = Sets.newLinkedHashSet();
		
		// Same transaction rule as V8FeatureValue.getFile: only a transaction opened here is
		// committed in the finally block.
		IBmTransaction transaction = model.getEngine().getCurrentTransaction();
		boolean isNewTransaction = false;
		if (transaction == null) {
			transaction = model.getEngine().beginReadOnlyTransaction(true);
			isNewTransaction = true;
		}		
		
		try {			
			QualifiedName fqn = this.qualifiedNameFilePathConverter.getFqn(file);
			if (fqn == null || fqn.isEmpty()) {
				return collectors;
			}			
			EObject topObject = transaction.getTopObjectByFqn(fqn.toString());
			TranslationSource source = TranslationUtils.getTranslationSource(topObject);			
			// When a top object exists but has no source or no collector, the result is empty;
			// only a missing top object tries the external resource.
			if (source == null || 
					topObject == null || !this.collectingService.hasCollector(topObject)) {
				if (topObject == null) {
					// For example, /P/src/a.txt becomes platform:/resource/P/src/a.txt.
					URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
					Resource resource = model.getEngine().getExternalResource(uri);
					// Only the first root object of the external resource is checked for a
					// collector.
					if (resource != null && !resource.getContents().isEmpty() && this.collectingService.hasCollector(resource.getContents().get(0))) {
						source = TranslationUtils.getTranslationSource(resource.getContents().get(0));
						collectors.addAll(this.collectingService.createCollectors(source, parameters, addAction));
					}
				}				
				return collectors;
			}
			
			// A linked set keeps the collectors in the order the service returns them.
			collectors.addAll(this.collectingService.createCollectors(source, parameters, addAction));			
			return collectors;
		} finally {
			if (isNewTransaction) {
				transaction.commit();
			}
		}					
	}	
}
