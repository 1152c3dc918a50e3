package com.wm.app.b2b.server.ns;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.Package;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Stand-in for the Integration Server's namespace: its packages and their
 * nodes, read at first use from the plain text descriptor that the system
 * property <tt>is.namespace</tt> names (no property: an empty namespace).
 * Each line of the descriptor is one of these, <tt>#</tt> starting a comment:
 * <pre>
 * package NAME [disabled]
 * service FOLDER:NAME TYPE SUBTYPE|- [notloaded]
 * document FOLDER:NAME [BROKER_EVENT_TYPE_NAME]
 * trigger FOLDER:NAME MESSAGE_TYPE FILTER...
 * broker KEY VALUE
 * subscription CLIENT_ID EVENT_TYPE FILTER...
 * </pre>
 * Nodes belong to the package line above them; folders come from the nodes'
 * names. Only the nodes of enabled packages, and only loaded services, are in
 * the namespace. The broker lines give wm.server.dispatcher:getBrokerSettings,
 * the subscription lines the Broker's clients. The built-in services
 * wm.server.ns:getNode, wm.server.ns:getNodes and
 * wm.server.dispatcher:getBrokerSettings are computed from it.
 */
public class Namespace {

	public static final String DESCRIPTOR_PROPERTY = "is.namespace";

	private static Namespace s_loaded;

	private final LinkedHashMap m_packages = new LinkedHashMap();
	private final ArrayList m_nodes = new ArrayList();
	private final HashMap m_services = new HashMap();
	private final IData m_brokerSettings = IDataFactory.create();
	private final ArrayList m_subscriptions = new ArrayList();

	private static synchronized Namespace loaded() {
		if (s_loaded == null) {
			s_loaded = new Namespace(System.getProperty(DESCRIPTOR_PROPERTY));
		}
		return s_loaded;
	}

	private Namespace(String i_descriptor) {
		addBuiltIns();
		if (i_descriptor == null) {
			return;
		}
		try {
			BufferedReader xReader = new BufferedReader(new InputStreamReader(new FileInputStream(i_descriptor), "UTF-8"));
			try {
				read(xReader);
			} finally {
				xReader.close();
			}
		} catch (IOException xE) {
			throw new IllegalStateException("Cannot read the namespace descriptor '" + i_descriptor + "': " + xE);
		}
	}

	private void read(BufferedReader i_reader) throws IOException {
		Package xPackage = null;
		String xLine;
		for (int xLineNumber = 1; (xLine = i_reader.readLine()) != null; xLineNumber++) {
			xLine = xLine.trim();
			if (xLine.length() == 0 || xLine.startsWith("#")) {
				continue;
			}
			String xKind = xLine.split("\\s+")[0];
			int xLimit = "broker".equals(xKind) ? 3 : ("trigger".equals(xKind) || "subscription".equals(xKind)) ? 4 : 0;
			String[] xWords = xLine.split("\\s+", xLimit);
			if ("package".equals(xKind)) {
				xPackage = new Package(xWords[1], !(xWords.length > 2 && "disabled".equals(xWords[2])));
				m_packages.put(xPackage.getName(), xPackage);
			} else if ("broker".equals(xKind)) {
				IDataCursor xCursor = m_brokerSettings.getCursor();
				IDataUtil.put(xCursor, xWords[1], xWords[2]);
				xCursor.destroy();
			} else if ("subscription".equals(xKind)) {
				m_subscriptions.add(new String[] { xWords[1], xWords[2], xWords[3] });
			} else if (xPackage == null || xWords.length < 2) {
				throw new IllegalArgumentException("Line " + xLineNumber + " of the namespace descriptor belongs to no package or has no name: " + xLine);
			} else if ("service".equals(xKind)) {
				addService(xPackage, xWords);
			} else if ("document".equals(xKind)) {
				NSNode xDocument = new NSNode(NSName.create(xWords[1]), xPackage, "record");
				if (xWords.length > 2) {
					IData xEvent = IDataFactory.create();
					IDataCursor xCursor = xEvent.getCursor();
					IDataUtil.put(xCursor, "brokerEventTypeName", xWords[2]);
					xCursor.destroy();
					xCursor = xDocument.getAsData().getCursor();
					IDataUtil.put(xCursor, "eventDescription", xEvent);
					xCursor.destroy();
				}
				addNode(xDocument);
			} else if ("trigger".equals(xKind)) {
				NSNode xTrigger = nodeNamed(xWords[1]);
				if (!(xTrigger instanceof NSTrigger)) {
					xTrigger = new NSTrigger(NSName.create(xWords[1]), xPackage);
					addNode(xTrigger);
				}
				((NSTrigger) xTrigger).addCondition(xWords[2], xWords[3]);
			} else {
				throw new IllegalArgumentException("Line " + xLineNumber + " of the namespace descriptor is of no known kind: " + xLine);
			}
		}
	}

	private void addService(Package i_package, String[] i_words) {
		String xSubtype = "-".equals(i_words[3]) ? null : i_words[3];
		BaseService xService = new BaseService(NSName.create(i_words[1]), i_package, new NSServiceType(i_words[2], xSubtype));
		String xNotLoadedReason = null;
		if (!i_package.isEnabled()) {
			xNotLoadedReason = "package disabled";
		} else if (i_words.length > 4 && "notloaded".equals(i_words[4])) {
			xNotLoadedReason = "not loaded";
		}
		i_package.getState().add(i_words[1], xNotLoadedReason);
		if (xNotLoadedReason == null) {
			m_services.put(i_words[1], xService);
			addNode(xService);
		}
	}

	/** Adds a node of an enabled package, and the folders above it. */
	private void addNode(NSNode i_node) {
		if (!((Package) i_node.getPackage()).isEnabled()) {
			return;
		}
		String xFolder = i_node.getNSName().getFolderName();
		int xEnd = 0;
		do {
			xEnd = xFolder.indexOf('.', xEnd + 1);
			String xName = (xEnd == -1) ? xFolder : xFolder.substring(0, xEnd);
			if (findNode(xName, i_node.getPackage().getName()) == null) {
				m_nodes.add(new NSNode(NSName.create(xName), i_node.getPackage(), "interface"));
			}
		} while (xEnd != -1);
		m_nodes.add(i_node);
	}

	private NSNode findNode(String i_name, String i_packageName) {
		for (int xF = 0; xF < m_nodes.size(); xF++) {
			NSNode xNode = (NSNode) m_nodes.get(xF);
			if (xNode.getNSName().toString().equals(i_name)
					&& (i_packageName == null || xNode.getPackage().getName().equals(i_packageName))) {
				return xNode;
			}
		}
		return null;
	}

	private NSNode nodeNamed(String i_name) {
		return findNode(i_name, null);
	}

	/** The nodes of a package (any, for null) whose folder is the given one (the top, for null). */
	private NSNode[] nodesIn(String i_packageName, String i_folder) {
		Vector xResult = new Vector();
		for (int xF = 0; xF < m_nodes.size(); xF++) {
			NSNode xNode = (NSNode) m_nodes.get(xF);
			String xName = xNode.getNSName().toString();
			String xParent;
			if ("interface".equals(xNode.getNodeType())) {
				xParent = xName.lastIndexOf('.') == -1 ? null : xName.substring(0, xName.lastIndexOf('.'));
			} else {
				xParent = xNode.getNSName().getFolderName();
			}
			if ((i_packageName == null || xNode.getPackage().getName().equals(i_packageName))
					&& (i_folder == null ? xParent == null : i_folder.equals(xParent))) {
				xResult.add(xNode);
			}
		}
		return (NSNode[]) xResult.toArray(new NSNode[0]);
	}

	private void addBuiltIns() {
		NSPackage xRoot = new NSPackage("WmRoot");
		NSServiceType xJava = new NSServiceType("java", null);
		m_services.put("wm.server.ns:getNode", new BaseService(NSName.create("wm.server.ns:getNode"), xRoot, xJava) {
			protected IData run(IData i_pipeline) {
				IDataCursor xCursor = i_pipeline.getCursor();
				NSNode xNode = nodeNamed(String.valueOf(IDataUtil.getString(xCursor, "name")));
				if (xNode != null) {
					IDataUtil.put(xCursor, "node", xNode);
				}
				xCursor.destroy();
				return i_pipeline;
			}
		});
		m_services.put("wm.server.ns:getNodes", new BaseService(NSName.create("wm.server.ns:getNodes"), xRoot, xJava) {
			protected IData run(IData i_pipeline) {
				IDataCursor xCursor = i_pipeline.getCursor();
				String xPackageName = IDataUtil.getString(xCursor, "package");
				String xFolder = IDataUtil.getString(xCursor, "interface");
				IDataUtil.put(xCursor, "nodes", nodesIn(xPackageName, xFolder));
				xCursor.destroy();
				return i_pipeline;
			}
		});
		m_services.put("wm.server.dispatcher:getBrokerSettings", new BaseService(NSName.create("wm.server.dispatcher:getBrokerSettings"), xRoot, xJava) {
			protected IData run(IData i_pipeline) {
				IDataCursor xSettings = m_brokerSettings.getCursor();
				IDataCursor xCursor = i_pipeline.getCursor();
				while (xSettings.next()) {
					IDataUtil.put(xCursor, xSettings.getKey(), xSettings.getValue());
				}
				xCursor.destroy();
				xSettings.destroy();
				return i_pipeline;
			}
		});
	}

	/** The loaded service with the name, or null. */
	public static BaseService getService(NSName i_name) {
		return (BaseService) loaded().m_services.get(i_name.toString());
	}

	/** The package with the name, enabled or not, or null. */
	public static Package getPackage(String i_name) {
		return (Package) loaded().m_packages.get(i_name);
	}

	/** Every package, in the descriptor's order. */
	public static Package[] getPackages() {
		return (Package[]) loaded().m_packages.values().toArray(new Package[0]);
	}

	/** A broker setting given by the descriptor, or null. */
	public static String getBrokerSetting(String i_key) {
		IDataCursor xCursor = loaded().m_brokerSettings.getCursor();
		String xResult = IDataUtil.getString(xCursor, i_key);
		xCursor.destroy();
		return xResult;
	}

	/** The Broker's subscriptions: client id, event type and filter each. */
	public static String[][] getSubscriptions() {
		return (String[][]) loaded().m_subscriptions.toArray(new String[0][]);
	}
}
