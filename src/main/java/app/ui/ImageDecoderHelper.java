/*
 * Static helpers that set an ImageDecoder's memory size policy or allocator, plus a helper that
 * casts an object to ImageDecoder.Source.
 */
package app.ui;

import android.graphics.ImageDecoder;

/**
 * Sets the memory policy and the allocator of an ImageDecoder.
 */
public abstract class ImageDecoderHelper {

	public static void setLowMemoryPolicy(ImageDecoder imageDecoder) {
		imageDecoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
	}

	public static void setHardwareAllocator(ImageDecoder imageDecoder) {
		// Hardware allocation gives GPU-backed immutable bitmaps, while the software allocator
		// keeps pixels in ordinary memory.
		imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
	}

	public static void requireSource(Object obj) {
		// The cast has no other effect. A non-null object of another type throws
		// ClassCastException.
		ImageDecoder.Source source = (ImageDecoder.Source) obj;
	}

	public static void setSoftwareAllocator(ImageDecoder imageDecoder) {
		imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
	}

}
