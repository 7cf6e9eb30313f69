/*
 * Collects per-file type counts and writes them as CSV. Each row gives coverage, the whole-number
 * percentage of types that are not undefined, and a closing Total row sums every file.
 */
package com.midadex.common.task.impl;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class TypeStatistics {

	  /**
	   * Rows are written in the order they were added.
	   */
	  private final List<TypeStatisticsItem> listTypeStatistics = new ArrayList<TypeStatisticsItem>();
	  
	  public TypeStatistics() {	  
	  }
	  
	  public void addEntry( String fileName, int totalTypes, int undefinedTypes) {
		  listTypeStatistics.add(new TypeStatisticsItem(fileName, totalTypes, undefinedTypes));
	  }
	
	  public void saveAsCsv(PrintWriter outCsv) {
		  outCsv.println("File Name,Total Types, UndefinedTypes, Coverage");
		  
		  int grandTotalTypes = 0;
		  int grandTotalUnresolvedTypes = 0;
		  for ( TypeStatisticsItem  tsi : listTypeStatistics) {
			  int totalTypes = tsi.getTotalTypes();
			  int undefinedTypes = tsi.getUndefinedTypes();
			  grandTotalTypes += totalTypes;
			  grandTotalUnresolvedTypes += undefinedTypes;
			  if ( totalTypes != 0) { 
			     // Integer division truncates the undefined share, so coverage rounds up; for
			     // example 2 undefined of 7 gives 200/7 = 28, so 72%.
			     int ratio = 100 - ((100*undefinedTypes) / totalTypes );
			     outCsv.println(tsi.getFileName()+", "+totalTypes+", "+undefinedTypes+", "+ratio+"%");
			  } else { 
			     outCsv.println(tsi.getFileName()+", "+totalTypes+", "+undefinedTypes+", -");			  
			  }
		  }
		  // The total uses the summed counts rather than averaging file ratios; with no types at
		  // all it also prints "-".
		  if ( grandTotalTypes != 0) { 
			  int grandRatio = 100 - ((100*grandTotalUnresolvedTypes) / grandTotalTypes );
			  outCsv.println("Total, "+grandTotalTypes+", "+grandTotalUnresolvedTypes+", "+grandRatio+"%");
		  } else { 
			  outCsv.println("Total, "+grandTotalTypes+", "+grandTotalUnresolvedTypes+", -");			  
		  }
		 
	  }
}
