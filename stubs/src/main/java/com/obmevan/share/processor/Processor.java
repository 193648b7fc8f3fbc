// Stand-in for the host's processor framework: a processor, the fields the host injects and the factory a plug-in offers.
package com.obmevan.share.processor;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.obmevan.share.processor.data_provider.Element;
import com.obmevan.share.utils.json.parsing.StringMimeType;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public interface Processor<I, O> {
	
	public enum TYPE {READ, INVALID}
	
	public String getPluginID();
	
	public TYPE getType();
	
	public String getNodeID();
	
	public long getFinishTimeout();
	
	public StringMimeType getOutput(Element.TYPE type);
	
	public interface Inject {
		
		@Retention(RetentionPolicy.RUNTIME) public @interface Logger {}
		@Retention(RetentionPolicy.RUNTIME) public @interface ExceptionHandler {}
		@Retention(RetentionPolicy.RUNTIME) public @interface ThreadFactory {}
		@Retention(RetentionPolicy.RUNTIME) public @interface WorkingDirectory {}
		@Retention(RetentionPolicy.RUNTIME) public @interface Clock {}
		@Retention(RetentionPolicy.RUNTIME) public @interface Dispatcher {}
		@Retention(RetentionPolicy.RUNTIME) public @interface ParentProcessors {}
		
		/**
		 * What the host does: sets each field of the processor's classes marked with that annotation.
		 */
		public static void set(Object processor, Class<? extends Annotation> mark, Object value) throws IllegalAccessException {
			for (Class<?> type = processor.getClass(); type != null; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (field.isAnnotationPresent(mark)) {
						field.setAccessible(true);
						field.set(processor, value);
					}
				}
			}
		}
	}
	
	public interface Factory {
		
		public boolean init();
		
		public boolean verify(StringMimeType config);
		
		public Processor make(StringMimeType config, String... props);
		
		public List<Element.TYPE> getOutputInterests();
		
		public ListenableFuture<StringMimeType> getOptions(StringMimeType... current);
		
		public abstract class Default implements Factory {
			
			protected final String _name;
			protected final TYPE _type;
			private Optional<File> _loadedFromTempDir = Optional.absent();
			
			public Default(String name, TYPE type) {
				_name = name;
				_type = type;
			}
			
			public Optional<File> getLoadedFromTempDir() {return (_loadedFromTempDir);}
			
			/**
			 * Set by the host that loaded the plug-in from a temporary directory.
			 */
			public void setLoadedFromTempDir(File directory) {_loadedFromTempDir = Optional.fromNullable(directory);}
		}
		
		public interface Option {
			
			public static final Factory INVALID = new Default(Option.class.getName(), TYPE.INVALID) {
				
				private final StringMimeType _empty = new StringMimeType("{}", StringMimeType.FORMAT_TYPE.JSON);
				
				@Override
				public boolean init() {return (false);}
				
				@Override
				public boolean verify(StringMimeType config) {return (false);}
				
				@Override
				public Processor make(StringMimeType config, String... props) {
					return (new Processor<Object, Object>() {
						
						@Override
						public String getPluginID() {return (_name);}
						
						@Override
						public TYPE getType() {return (_type);}
						
						@Override
						public String getNodeID() {return (_name);}
						
						@Override
						public long getFinishTimeout() {return (0);}
						
						@Override
						public StringMimeType getOutput(Element.TYPE type) {return (_empty);}
					});
				}
				
				@Override
				public List<Element.TYPE> getOutputInterests() {return (Collections.emptyList());}
				
				@Override
				public ListenableFuture<StringMimeType> getOptions(StringMimeType... current) {return (Futures.immediateFuture(_empty));}
			};
		}
	}
}
