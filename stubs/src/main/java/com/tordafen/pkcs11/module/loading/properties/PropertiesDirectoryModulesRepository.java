/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available): the modules
 * repository kept as a folder of properties files.
 */
package com.tordafen.pkcs11.module.loading.properties;

import com.tordafen.commons.utils.LPLogger;
import com.tordafen.fileutils.PropertiesUtils;
import com.tordafen.pkcs11.module.loading.ModuleLoadingOptions;
import com.tordafen.pkcs11.module.loading.ModulesRepository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * A folder of <code>*.properties</code> files, one per module, each with the keys
 * <code>library</code> (the library file) and <code>name</code> (the module's name, the file's
 * name when missing). The folder is the system property {@link #DIRECTORY_PROPERTY}, by default
 * <code>~/.tordafen/pkcs11/modules</code>.
 */
public class PropertiesDirectoryModulesRepository implements ModulesRepository {

	/** System property naming the folder. */
	public static final String DIRECTORY_PROPERTY = "tordafen.pkcs11.modules.directory";

	private static final LPLogger logger = LPLogger.getLogger(PropertiesDirectoryModulesRepository.class);

	private static final String SUFFIX = ".properties";

	private final File directory;

	/**
	 * The repository in the folder that the system property names.
	 */
	public PropertiesDirectoryModulesRepository() {
		directory = new File(System.getProperty(DIRECTORY_PROPERTY,
				new File(System.getProperty("user.home"), ".tordafen/pkcs11/modules").getPath()));
	}

	/**
	 * {@inheritDoc} A missing folder has no modules; a file without <code>library</code> is
	 * skipped.
	 */
	@Override
	public List<ModuleLoadingOptions> getModules() throws IOException {
		List<ModuleLoadingOptions> modules = new ArrayList<>();
		File[] files = directory.listFiles((dir, name) -> name.endsWith(SUFFIX));
		if (files == null) {
			logger.info("No PKCS#11 modules folder " + directory);
			return modules;
		}
		Arrays.sort(files);
		for (File file : files) {
			Properties properties = PropertiesUtils.load(file);
			String library = properties.getProperty("library");
			if (library == null) {
				logger.warn("No library in " + file);
				continue;
			}
			String name = properties.getProperty("name", file.getName().substring(0, file.getName().length() - SUFFIX.length()));
			modules.add(ModuleLoadingOptions.getInstanceFromFile(new File(library.trim()), name.trim()));
		}
		return modules;
	}
}
