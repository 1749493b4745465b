/*
 * Handles DOM Document bodies. The writer serializes the document with a JAXP Transformer, and the
 * reader parses the response into a new namespace-aware Document. Neither holds resources, so
 * dispose is empty, and the reader reports that it does not hand the stream on.
 */
package org.n52.security.support.net.client.content;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.n52.security.support.net.client.HTTPContentReader;
import org.n52.security.support.net.client.HTTPContentWriter;
import org.n52.security.support.net.client.HTTPResponse;
import org.n52.security.support.net.client.adapter.ContentType;
import org.w3c.dom.Document;

public class DocumentContentProvider implements ContentProvider {

	@Override
	public Class<?> getContentClass() {
		return Document.class;
	}

	@Override
	public String getDefaultContentType() {
		return "text/xml;charset=UTF-8";
	}

	/**
	 * serializes the document in the request's charset
	 */
	@Override
	public HTTPContentWriter createWriter(final Object content, final ContentType contentType) {
		return new HTTPContentWriter() {

			@Override
			public void write(final OutputStream out) throws IOException {
				try {
					// A new identity transformer per write copies the tree unchanged.
					Transformer transformer = TransformerFactory.newInstance().newTransformer();
					// The output encoding is set to the same charset the bytes are written in:
					// UTF-8 when the Content-Type names none, or ISO-8859-1 for
					// text/xml;charset=ISO-8859-1.
					transformer.setOutputProperty(OutputKeys.ENCODING,
							StringHTTPContentReader.charsetOf(contentType).name());
					transformer.transform(new DOMSource((Document) content), new StreamResult(out));
				}
				catch (Exception e) {
					// Transformer failures are wrapped, so write only ever throws IOException.
					throw new IOException(e);
				}
			}

			@Override
			public void dispose() {
				// holds nothing to free
			}

		};
	}

	@Override
	public HTTPContentReader<?> createReader() {
		return new HTTPContentReader<Document>() {

			@Override
			public Document readRawResponse(final HTTPResponse<?> response,
					final InputStream rawStream) throws Exception {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Without namespace awareness, prefixed elements would lose their namespace URIs
				// in the parsed tree.
				factory.setNamespaceAware(true);
				return factory.newDocumentBuilder().parse(rawStream);
			}

			@Override
			public boolean isDisposingResponseStream() {
				return false;
			}

		};
	}

}
