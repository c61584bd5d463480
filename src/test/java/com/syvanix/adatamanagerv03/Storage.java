package com.syvanix.adatamanagerv03;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Points external storage at the device's SECONDARY_STORAGE folder, as on the phone. */
final class Storage {
	private Storage() {}

	/** The data folder, emptied or removed, with external storage at the given folder. */
	static File dataFolder(File storage, boolean present) {
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		File folder = new File(storage, RuntimeEnvironment.getApplication().getString(R.string.extern_path));
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		folder.delete();
		if (present) {
			folder.mkdirs();
		}
		return folder;
	}

	static File dataFolder(boolean present) {
		return dataFolder(new File(System.getenv("SECONDARY_STORAGE")), present);
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
