package app.ui;

import android.graphics.ImageDecoder;

/**
 * The raw ints are ImageDecoder constants: allocator 1 is software, 3 is hardware, and policy 0 is
 * low-RAM.
 */
public abstract class ImageDecoderHelper {

	public static void setLowMemoryPolicy(ImageDecoder imageDecoder) {
		imageDecoder.setMemorySizePolicy(0);
	}

	public static void setHardwareAllocator(ImageDecoder imageDecoder) {
		imageDecoder.setAllocator(3);
	}

	public static void requireSource(Object obj) {
		ImageDecoder.Source source = (ImageDecoder.Source) obj;
	}

	public static void setSoftwareAllocator(ImageDecoder imageDecoder) {
		imageDecoder.setAllocator(1);
	}

}
