package com.velrator.tools.pinconfigurator.util;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConnectionSetOperator;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConnectionSet;

/**
 * COmparator to compare connection with operation
 *
 */
public class ConnectionComparator {

	/* Asc */
	public static final int ASC = 1;

	/* Desc */
	public static final int DESC = -1;

	private ConnectionComparator() {
		// Do nothing
	}

	/**
	 * COmparator to compare connection with operation
	 *
	 * @param con1 fist connection set
	 * @param con2 second connection set
	 * @return
	 * <pre>
	 *         if con1's root operation is GTE_0 return DESC
	 *         else if con2's root operation is GTE_0 return ASC
	 *         else return 0
	 * </pre>
	 */
	public static int compareConnectionByOperator(FuncConnectionSet  con1,FuncConnectionSet con2) {

		// Only the root connection set's operator decides the order, so each chain is climbed to
		// its top first.
		while(con1.getParent()!=null) {
			con1 = con1.getParent();
		}
		while(con2.getParent()!=null) {
			con2 = con2.getParent();
		}

		// If both roots are GTE_0, con1 wins and DESC is returned; when neither is GTE_0 the
		// result is 0.
		if (con1.getOperator() == EnumConnectionSetOperator.GTE_0) {
			return DESC;
		} else if (con2.getOperator() == EnumConnectionSetOperator.GTE_0) {
			return ASC;
		}

		return 0;
	}

}
