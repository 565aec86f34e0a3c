/*
 * Replaces ImageDecoder's asset-file-descriptor path in tests that list this class in
 * @Config(shadows = ...), as LogJobsTest does.
 */
package com.caltarel.diving;

import android.content.res.AssetFileDescriptor;
import android.graphics.ImageDecoder;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** 显示本地图片 (ImageView.setImageURI): Robolectric 不能从文件描述符解码, 读出字节再按流解码 */
@Implements(ImageDecoder.class)
public class LocalImages extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder createFromAssetFileDescriptor(AssetFileDescriptor afd, boolean animated,
			ImageDecoder.Source source) throws IOException {
		// The whole file is read into memory first, so decoding runs on a byte stream and never
		// touches the descriptor again; animated and source pass through unchanged to
		// createFromStream.
		byte[] data = new FileInputStream(afd.getFileDescriptor()).readAllBytes();
		return ReflectionHelpers.callStaticMethod(ImageDecoder.class, "createFromStream",
				ClassParameter.from(InputStream.class, new ByteArrayInputStream(data)), ClassParameter.from(boolean.class, true),
				ClassParameter.from(boolean.class, animated), ClassParameter.from(ImageDecoder.Source.class, source));
	}
}
