/*
 * V8FeatureValue ties a feature value of an EMF object to the workspace file that stores the
 * object, finding that file lazily and caching its workspace path as a string that survives
 * serialization, while the IFile and the injected services are transient. The nested Builder
 * gathers the URI, settings, key, value, comment and local strings, and build() turns them into a
 * PersistableFeatureValue keyed by a ContextTranslationKeyImpl. When the builder has no file,
 * build() creates a temporary V8FeatureValue only to run its getFile lookup.
 */
package com.e1c.langtool.v8.dt.collector;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.common.StringUtils;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupport;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupportProvider;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.FileFeatureValue;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.emf.collector.EFeatureValue;
import com.e1c.langtool.emf.collector.EmfFeatureValue;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.v8.dt.internal.DtPlugin;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * Implementation of a {@link FeatureValue} for {@link EObject}.
 *
 */
@SuppressWarnings("restriction")
public class V8FeatureValue
	extends EmfFeatureValue	
implements FileFeatureValue {			
	
	private static final long serialVersionUID = -6688866429776741874L;

	@Inject
	private transient IBmModelManager bmModelManager;

	@Inject
	private transient IProjectFileSystemSupportProvider fileSystemSupportProvider;
	
	@Inject
	private transient IResourceLookup resourceLookup;	
	
	/**
	 * Appending this fragment to the resource URI addresses the root object of the resource, which
	 * getFile uses for model lookups.
	 */
	private static final String URI_FRAGMENT_ROOTOBJECT = "/"; //$NON-NLS-1$	
	
	/**
	 * Workspace full path of the resolved file, set by getFile; unlike the transient file it is
	 * serialized, and it takes part in equals and hashCode.
	 */
	private String fullPath;
	private transient IFile file;
	private final String comment;
	
	/**
	 * Creates a new value in the scope of given object and feature.
	 *
	 * @param objectUri URI of an object the value belongs to
	 * @param settings feature settings
	 * @param featureKey key of a feature with the value
	 * @param featureValue feature value
	 * @param computedValue the value is computed
	 * @param comment value's comment
	 * @param isUnknown the value is unknown
	 * @param isTag the value is tag
	 */
	protected V8FeatureValue(URI objectUri, EFeatureSettings settings,
			FeatureKey featureKey, String featureValue,
			boolean computedValue, String comment, boolean isUnknown, boolean isTag) {
		super(objectUri, settings, featureKey, featureValue, computedValue, isUnknown, isTag);

		this.comment = comment;
		// Fills the transient @Inject fields; getFile needs resourceLookup, bmModelManager and
		// fileSystemSupportProvider, so it works only after this call.
		DtPlugin.getDefault().getInjector().injectMembers(this);
	}	
		
	/**
	 * Depends on getFile finding a file; a null result makes this call fail.
	 */
	public IPath getResourceId() {		
		return getFile().getProjectRelativePath();
	}
		
	/**
	 * Lookup order: the cached fullPath, then the platform resource lookup, then a platform URI
	 * converted to a workspace path, and finally the BM model with the project file system
	 * support. A miss on every step returns null.
	 */
	@Override
	public IFile getFile() {
		
		// After deserialization file is null but fullPath may remain, so the file is rebuilt from
		// the workspace root without touching the model.
		if (file == null && StringUtils.isNotEmpty(fullPath)) {
			IPath oldPath = new Path(fullPath);
			file = ResourcesPlugin.getWorkspace().getRoot().getFile(oldPath);			
		}
		
		if (file != null) {
			return file;
		}

		file = resourceLookup.getPlatformResource(getResourceUri());
		if (file != null) {
			return file;
		}
		// For example, platform:/resource/P/src/a.mdo gives the decoded workspace path
		// /P/src/a.mdo.
		boolean isPlatformUri = getResourceUri().isPlatform();
		if (isPlatformUri) {
			IPath oldPath = new Path(getResourceUri().toPlatformString(true));
			file = ResourcesPlugin.getWorkspace().getRoot().getFile(oldPath);
		} else {
			// Non-platform URIs are resolved through the model, using the root object of the
			// resource.
			URI rootObjectUri = getResourceUri().appendFragment(URI_FRAGMENT_ROOTOBJECT);
			IBmModel model = bmModelManager.getModel(rootObjectUri);
			// No model holds the URI: file is still the null from the resource lookup.
			if (model == null) {
				return file;
			}
			// A caller's open transaction is reused and left alone; only a read-only transaction
			// opened here is committed in the finally block.
			IBmTransaction transaction = model.getEngine().getCurrentTransaction();

			boolean isNewTransaction = false;
			if (transaction == null) {
				transaction = model.getEngine().beginReadOnlyTransaction(true);
				isNewTransaction = true;
			}

			IPath path = null;
			IProject project = bmModelManager.getProject(model);
			try {				
				EObject object = transaction.getObjectByUri(rootObjectUri);
				IProjectFileSystemSupport fileSystemSupport = fileSystemSupportProvider.getProjectFileSystemSupport(project);
				path = fileSystemSupport.getPath(object);
				
			} finally {
				if (isNewTransaction) {
					transaction.commit();
				}
			}
			// The file system support returns a project-relative path, so it is resolved against
			// the model's project.
			if (path != null && !path.isEmpty()) {
				file = project.getFile(path);
			}
		}

		if (file != null) {
			fullPath = file.getFullPath().toString();
		}
				
		return file;
	}
	
	public String getComment() {
		return comment;
	}
	
	/**
	 * Extends the parent hash with comment and fullPath. Because fullPath is filled only when
	 * getFile resolves through the later steps, equality can change after a lookup.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((comment == null) ? 0 : comment.hashCode());
		result = prime * result + ((fullPath == null) ? 0 : fullPath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class match, so a subclass instance is never equal to a V8FeatureValue.
		if (getClass() != obj.getClass())
			return false;
		V8FeatureValue other = (V8FeatureValue) obj;
		if (comment == null) {
			if (other.comment != null)
				return false;
		} else if (!comment.equals(other.comment))
			return false;
		if (fullPath == null) {
			if (other.fullPath != null)
				return false;
		} else if (!fullPath.equals(other.fullPath))
			return false;
		return true;
	}


	/**
	 * Builder for {@link FeatureValue}
	 */
	public static class Builder {			

		/** Object uri */
		private URI objectUri;
		private IFile file;
		/**
		 * A context key copied from an existing value is reused by build; each setter that changes
		 * file, settings, key or value clears it, so build derives a fresh key from the fields.
		 */
		private ContextTranslationKey contextKey;
		private EFeatureSettings eSettings;
		private FeatureSettings settings;
		private FeatureKey featureKey;
		private String featureValue;
		private boolean computedValue;
		private boolean isUnknown;
		private boolean isTag;

		/**
		 * Sets only the URI; settings and a feature key must still be set before build.
		 */
		@Deprecated
		public static Builder fromUri(URI objectUri) {
			Builder builder = new Builder();
			builder.objectUri = objectUri;
			return builder;
		}
		
		/**
		 * Copies the context key together with its parts, so build can either reuse the key as it
		 * is or rebuild it after a setter clears it.
		 */
		public static Builder fromFeatureValue(FeatureValue fv) {
			Builder builder = new Builder();
			if (fv instanceof EFeatureValue) {
				builder.objectUri = ((EFeatureValue)fv).getResourceUri();
			}			
			
			builder.contextKey = fv.getContextKey();
			builder.featureKey = fv.getContextKey().getFeatureKey();
			builder.settings = fv.getContextKey().getFeatureSettings();
			builder.featureValue = fv.getContextKey().getValue();
			builder.computedValue = fv.isComputedValue();
			// EMF settings are kept separately because the temporary V8FeatureValue in build needs
			// them; other settings leave eSettings null.
			if (fv.getContextKey().getFeatureSettings() instanceof EFeatureSettings) {
				builder.eSettings = (EFeatureSettings)fv.getContextKey().getFeatureSettings();
			}
			// Entries are copied into the builder's own map, so later edits through the builder do
			// not change the source value's map.
			builder.localStrings.clear();
			for (Map.Entry<String, String> entry : fv.getLocalStrings().entrySet()) {
				builder.localStrings.put(entry.getKey(), entry.getValue());
			}
			// A FileFeatureValue supplies its file directly; otherwise the file is derived from
			// the context key.
			if (fv instanceof FileFeatureValue) {
				builder.file = ((FileFeatureValue)fv).getFile();
			} else if (fv.getContextKey() != null) {
				builder.file = TranslationUtils.getTranslationSourceFile(fv.getContextKey());
			}
				
			builder.setComment(fv.getComment());
			return builder;
		}
		
		/**
		 * Live map: callers of getLocalStrings add entries directly, and build copies them into
		 * the new value only when the map is non-empty.
		 */
		private final Map<String, String> localStrings = Maps.newHashMap();		

		/** Value comment */

		private String comment;		

		public Builder setObjectUri(URI objectUri) {			
			this.objectUri = objectUri;
			return this;
		}
		
		public Builder setFile(IFile file) {
			this.file = file;
			this.contextKey = null;
			return this;
		}
		
		public IFile getFile() {
			return file;
		}

		/**
		 * One object fills both fields: the EMF-typed one for the temporary V8FeatureValue and the
		 * general one for the context key.
		 */
		public Builder setFeatureSettings(EFeatureSettings settings) {
			this.eSettings = settings;
			this.settings = settings;
			this.contextKey = null;
			return this;
		}

		public FeatureKey getFeatureKey() {
			return featureKey;
		}

		public Builder setFeatureKey(FeatureKey featureKey) {
			this.featureKey = featureKey;
			this.contextKey = null;
			return this;
		}

		public String getValue() {
			return featureValue;
		}

		public Builder setValue(String featureValue) {			
			this.featureValue = featureValue;
			this.contextKey = null;
			return this;
		}

		public Builder setComputedValue(boolean computedValue) {
			this.computedValue = computedValue;
			return this;
		}

		public boolean isComputedValue() {
			return computedValue;
		}

		public boolean isUnknown() {
			return isUnknown;
		}

		public boolean isTag() {
			return isTag;
		}		


		public Map<String, String> getLocalStrings() {
			return localStrings;
		}						

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		/**
		 * Builds {@link FeatureValue}
		 * @return built value
		 *
		 */
		public FeatureValue build() {
			// Build needs a URI, a context key or a file to place the value, settings unless a
			// file is given, and always a feature key.
			if (objectUri == null && contextKey == null && file == null) {
				throw new IllegalArgumentException("Object URI, context key and file cannot be null"); //$NON-NLS-1$
			}
			if (eSettings == null && settings == null && file == null) {
				throw new IllegalArgumentException("Feature settings cannot be null"); //$NON-NLS-1$
			}	
			if (featureKey == null) {
				throw new IllegalArgumentException("Feature key cannot be null"); //$NON-NLS-1$
			}
			
			// The temporary value exists only to run its file lookup; the result may be null and
			// is passed on as it is.
			if (file == null) {
				V8FeatureValue v8fv = new V8FeatureValue(objectUri, eSettings, featureKey, featureValue, computedValue, comment, isUnknown, isTag);
				file = v8fv.getFile();
			}
			
			// setComputedValue and setComment do not clear the key, so they change only the values
			// passed alongside it on the next line.
			if(contextKey == null) {
				contextKey = new ContextTranslationKeyImpl(file, featureKey, settings, featureValue);
			}				
			FeatureValue newFeatureValue = new PersistableFeatureValue(contextKey, computedValue, comment);
			if (!localStrings.isEmpty()) {
				newFeatureValue.getLocalStrings().putAll(localStrings);
			}
			return newFeatureValue;			
		}
	}
}
