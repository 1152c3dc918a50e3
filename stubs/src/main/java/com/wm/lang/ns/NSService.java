package com.wm.lang.ns;

/**
 * Stand-in for the Integration Server's service node; it prints as
 * <tt>folder:name</tt>.
 */
public class NSService extends NSNode {

	private final NSServiceType m_type;

	public NSService(NSName i_name, NSPackage i_package, NSServiceType i_type) {
		super(i_name, i_package, "service");
		m_type = i_type;
	}

	public NSServiceType getServiceType() {
		return m_type;
	}
}
