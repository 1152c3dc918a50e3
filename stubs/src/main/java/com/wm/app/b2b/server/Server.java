package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * Stand-in for the host's own part: runs one service as the host's HTTP
 * invoke does, with <tt>name=value</tt> arguments put into the pipeline as
 * strings, and prints the resulting pipeline and any response set.
 * <pre>java com.wm.app.b2b.server.Server folder:name [name=value ...]</pre>
 */
public class Server {

	public static void main(String[] i_args) throws Exception {
		if (i_args.length == 0 || i_args[0].indexOf(':') == -1) {
			System.err.println("usage: Server folder:name [name=value ...]");
			System.exit(2);
		}
		IData xPipeline = IDataFactory.create();
		IDataCursor xCursor = xPipeline.getCursor();
		for (int xF = 1; xF < i_args.length; xF++) {
			int xEquals = i_args[xF].indexOf('=');
			IDataUtil.put(xCursor, xEquals == -1 ? i_args[xF] : i_args[xF].substring(0, xEquals),
					xEquals == -1 ? "" : i_args[xF].substring(xEquals + 1));
		}
		xCursor.destroy();

		int xColon = i_args[0].indexOf(':');
		IData xResult;
		try {
			xResult = Service.doInvoke(i_args[0].substring(0, xColon), i_args[0].substring(xColon + 1), xPipeline);
		} catch (Exception xE) {
			System.err.println(xE);
			System.exit(1);
			return;
		}
		StringBuffer xOut = new StringBuffer();
		print(xOut, xResult, "");
		if (Service.getResponse() != null) {
			xOut.append("--- response ---\n").append(Service.getHttpResponseHeader())
				.append('\n').append(new String(Service.getResponse())).append('\n');
		}
		System.out.print(xOut);
	}

	private static void print(StringBuffer i_out, IData i_document, String i_indent) {
		IDataCursor xCursor = i_document.getCursor();
		while (xCursor.next()) {
			i_out.append(i_indent).append(xCursor.getKey());
			printValue(i_out, xCursor.getValue(), i_indent);
		}
		xCursor.destroy();
	}

	private static void printValue(StringBuffer i_out, Object i_value, String i_indent) {
		if (i_value instanceof IData) {
			i_out.append('\n');
			print(i_out, (IData) i_value, i_indent + "  ");
		} else if (i_value instanceof Object[]) {
			Object[] xArray = (Object[]) i_value;
			i_out.append(" [").append(xArray.length).append("]\n");
			for (int xF = 0; xF < xArray.length; xF++) {
				i_out.append(i_indent).append("  [").append(xF).append(']');
				printValue(i_out, xArray[xF], i_indent + "  ");
			}
		} else {
			i_out.append(" = ").append(i_value).append('\n');
		}
	}
}
