/*
 * Multipart request body that wraps the target stream in a ProgressOutputStream bound to its
 * IdCallback, so every byte the superclass writes passes through that wrapper.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

	private final IdCallback listener;
	
	public ProgressMultipartEntity(IdCallback listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new ProgressOutputStream(outstream, listener));
	}	
}
