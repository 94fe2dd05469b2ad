/*
 * Acts as a single shared gateway from the editor integration to the local manual database. Each
 * public query first resolves a database name from a device name or a resource's device, treating
 * a null or empty name as "unsupported". It then asks the one SearchManual instance for register
 * or bit rows. Register and bit lookups wrap the rows in read-only info objects, with an optional
 * PDF path. Wildcard lookups go through an inexact register query whose rows are filtered locally.
 * Errors from the search layer come back as null or are rethrown, depending on the method.
 */
package com.velrator.tools.smartmanual.integration.internal;

import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.tools.smartmanual.integration.Activator;
import com.velrator.tools.smartmanual.integration.editor.hovers.ISmartManualIoRegisterInfo;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterName;
import com.velrator.tools.smartmanual.localDBManager.Bit;
import com.velrator.tools.smartmanual.localDBManager.BitFunction;
import com.velrator.tools.smartmanual.localDBManager.Register;
import com.velrator.tools.smartmanual.localDBManager.SearchManual;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;

  /**
   * Singleton class the represents the interface to the LocalDbManager
   * project. It basically returns ISmartManualIoRegisterInfo
   */
  public class SmartManualDbManager implements ISmartManualDbManager{
    
    /**
     * Wraps the bit rows of one query. The index-free getters read element 0, so an instance must
     * never hold an empty list; queryBit only builds one after checking for that.
     */
    private static class BitSmartManualInfo implements ISmartManualIoRegisterInfo {

      private List<Bit> smResultList;
      private IIoRegisterName bitName;
      private String pdf;

      public BitSmartManualInfo(IIoRegisterName regName, List<Bit> smDataList, String pdf){
        bitName = regName;
        // The rows are copied into a new ArrayList, so later changes to the caller's list do not
        // reach this view.
        smResultList = new ArrayList<Bit>(smDataList);
        this.pdf = pdf;
      }
      
      @Override
      public String getFullName(){
        return smResultList.get(0).getBitName();
      }

      @Override
      public String getFullName(int index){
        return smResultList.get(index).getBitName();
      }

      @Override
      public String getAddress(){
        return smResultList.get(0).getAddress();
      }

      @Override
      public String getAddress(int index){
        return smResultList.get(index).getAddress();
      }

      @Override
      public String getHtmlData(){
        return smResultList.get(0).getDisplayData();
      }

      @Override
      public String getHtmlData(int index){
        return smResultList.get(index).getDisplayData();
      }

      @Override
      public String getMode(int index){
        return smResultList.get(index).getMode();
      }

      @Override
      public IIoRegisterName getName(){
        return bitName;
      }

      @Override
      public String getPdfPath(){
        return pdf;
      }

      @Override
      public int getResultsSize(){
        return smResultList.size();
      }
    }

    /**
     * Register counterpart of BitSmartManualInfo with the same rule: at least one row, because the
     * index-free getters read element 0.
     */
    private static class RegSmartManualInfo implements ISmartManualIoRegisterInfo {

      private List<Register> smResultList;
      private IIoRegisterName regName;
      private String pdf;

      public RegSmartManualInfo(IIoRegisterName regName, List<Register> smDataList, String pdf){
        this.regName = regName;
        smResultList = new ArrayList<Register>(smDataList);
        this.pdf = pdf;
      }
      
      @Override
      public String getFullName(){
        return smResultList.get(0).getRegisterName();
      }

      @Override
      public String getFullName(int index){
        return smResultList.get(index).getRegisterName();
      }

      @Override
      public String getAddress(){
        return smResultList.get(0).getAddress();
      }

      @Override
      public String getAddress(int index){
        return smResultList.get(index).getAddress();
      }

      @Override
      public String getHtmlData(){
        return smResultList.get(0).getDisplayData();
      }

      @Override
      public String getHtmlData(int index){
        return smResultList.get(index).getDisplayData();
      }

      @Override
      public String getMode(int index){
        return smResultList.get(index).getMode();
      }

      @Override
      public IIoRegisterName getName(){
        return regName;
      }

      @Override
      public String getPdfPath(){
        return pdf;
      }

      @Override
      public int getResultsSize(){
        return smResultList.size();
      }
    }

		/**
		 * A singleton instance of this class
		 */
		private static ISmartManualDbManager instance = null;

		/**
		 * Synchronized lazy creation, so threads that call this at the same moment still share one
		 * instance and one SearchManual.
		 */
		public static synchronized ISmartManualDbManager getInstance() {
			if (instance == null) {
				instance = new SmartManualDbManager();
			}
			return instance;
		}
    
    /**
     * Every query in this class goes through this one SearchManual.
     */
    private SearchManual smartMan = new SearchManual();

		/**
		 * Private constructor.
		 */
	  private SmartManualDbManager(){
    }

    /*
     * postconditions:
     *    returns the corresponding name of the device group for the given deviceName,
     *    with '/' replaced by '_'.
     */
    private String getDeviceGroup(String deviceName) {
      // The device group may be null. Each '/' becomes '_' so the result can be used as a database
      // name; for example "x/y" becomes "x_y".
      String toReturn = DeviceNameUtils.getDeviceGroup(deviceName);
      if (toReturn != null) toReturn = toReturn.replace('/', '_');
      return toReturn;
    }

    @Override
    public boolean getIsDeviceSupported(String deviceName) {
      String dbName = getDeviceGroup(deviceName);
      // With no usable group name, the database is not consulted at all.
      if (dbName == null || dbName.isEmpty()) {
        return false;
      }
      return smartMan.isSQLFileExist(dbName);
    }

    @Override
		public boolean getIsDeviceSupported(IResource res) {
      String dbName = getDeviceGroup(DeviceNameUtils.getResourceDevice(res));
      if (dbName == null || dbName.isEmpty()) return false;
			return smartMan.isSQLFileExist(dbName);
		}

    @Override
    public ISmartManualIoRegisterInfo getRegisterData(IResource res, IIoRegisterName regName) {
      return getRegisterData(res, regName, false);
    }

    @Override
    public ISmartManualIoRegisterInfo getRegisterData(IResource res, IIoRegisterName regName, boolean allowWildcard) {
      String dbName = getDeviceGroup(DeviceNameUtils.getResourceDevice(res));
      if (dbName == null || dbName.isEmpty()) return null;
      try {
        // The bit check comes first, so a name that reports both kinds is treated as a bit. A name
        // that is neither gets null.
        if( regName.isBit() ) {
          return queryBit(dbName, regName, allowWildcard);
        }else if( regName.isRegister() ) {
          return queryRegister(dbName, regName, allowWildcard);
        }else { //Assert
          return null;
        }
      } catch (SearchManualException e) {
        // A search failure is logged and turned into null, the same result as "not found", so
        // callers handle a single outcome.
        Activator.logException("Error Quering Smart Manual", e);
        return null;
      }
    }

    @Override
    public ISmartManualIoRegisterInfo getRegisterData(String deviceName, IIoRegisterName regName, boolean allowWildcard) {
      String dbName = getDeviceGroup(deviceName);
      if (dbName == null || dbName.isEmpty()) return null;
      try {
        if( regName.isBit() ) {
          return queryBit(dbName, regName, allowWildcard);
        }else if( regName.isRegister() ) {
          return queryRegister(dbName, regName, allowWildcard);
        }else { //Assert
          return null;
        }
      } catch (SearchManualException e) {
        Activator.logException("Error Quering Smart Manual", e);
        return null;
      }
    }

    @Override
		public Bit findBitFunction(IResource resource, IIoRegisterName regName)
				throws SearchManualException {
      String dbName = getDeviceGroup(DeviceNameUtils.getResourceDevice(resource));
			// The last argument is passed as null here, just as in the other getBit and
			// getBitFunction calls in this class.
			return smartMan.getBit(dbName, regName.getModuleName(),
					regName.getRegisterName(), regName.getBitName(), null);
    }

    @Override
		public List<BitFunction> findBitFunction(String deviceName, IIoRegisterName regName)
				throws SearchManualException {
      String dbName = getDeviceGroup(deviceName);
      // An unsupported device yields an empty list rather than null, so callers can iterate over
      // it directly.
      if (dbName == null || dbName.isEmpty()) return new ArrayList<BitFunction>();
			return smartMan.getBitFunction(dbName,regName.getModuleName(),
					regName.getRegisterName(), regName.getBitName(), null);
    }

    private ISmartManualIoRegisterInfo queryRegister(String dbName, IIoRegisterName regName, boolean allowWildcard) throws SearchManualException {
      assert regName.isRegister() : "regName must be Register type";
      String pdfPath = "";

      // The PDF location is optional: any exception leaves it as "", and the register rows are
      // still returned.
      try {
        pdfPath = smartMan.getPDFLocation(dbName);
      } catch (Exception e) { }

      /** Query all matching registers... usually 1 but in some cases
       *  multiple registers may match the requested register name
       */
      List<Register> results = new ArrayList<Register>();
      // An exact lookup may return several rows. The wildcard path adds at most one register, the
      // first one that matches.
      if( ! allowWildcard ) {
        results = smartMan.getRegisterList(dbName,
            regName.getModuleName(),
            regName.getRegisterName(),0,0,true);
      }else{
        Register result = queryRegisterInexact(dbName, regName);
        if(result != null)
          results.add(result);
      }

      // getRegisterList may return null. Both null and empty give null, so an info object is never
      // built without rows.
      if( results == null || results.isEmpty() ) return null;
      return new RegSmartManualInfo(regName, results, pdfPath);
    }

    private Register findMatchingRegister(List<Register> registerList,
        IIoRegisterName toMatch) {
      //Replace bit with %, if smart manual query results in one register of same
      //index, it is selected
      String[] matchParts = toMatch.getRegisterName('%').split("%");
      if (matchParts.length == 2) {
        String nameToMatch = matchParts[0];
        String suffixToMatch = matchParts[1];
        for (Register reg : registerList) {
          //Matches Name
          if (reg.getRegisterSymbolName().startsWith(nameToMatch)) {
            // replaceFirst reads nameToMatch as a regular expression. It removes the prefix,
            // leaving the part of the symbol that follows it, so "REG01" becomes "01".
            String suffix = reg.getRegisterSymbolName().replaceFirst(
                nameToMatch, "");
            // The regex strips leading zeros but keeps at least one character: "01" becomes "1"
            // and "00" becomes "0". This lets "REG01" match the suffix "1".
            if (suffix.length() > 1) {
              //Remove leading zeros for all except 0
              suffix = suffix.replaceFirst("^[0]+(?=.)", "");
            }

            //Register matches with bit.
            if (suffixToMatch.equals(suffix)) {
              // Rows are checked in list order, and the first one whose stripped suffix equals the
              // wanted suffix is returned.
              return reg;
            }
          }
        }
      }
      return null;
    }

    private Register queryRegisterInexact(String dbName, IIoRegisterName regName) throws SearchManualException{
      /**
       * Query interface does not support regex matching. Hence using
       * inexact match to get a superset results and then filter out the
       * results in local code
       * Assumption is inexact match would give only limited results
       */
      List<Register> results = smartMan.getRegisterList(dbName,
          regName.getModuleName(),
          regName.getRegisterName('%'),15,0,false);

      /**
       * Filter out registers which have no display data and
       * are "refer_to" data
       */
      List<Register> resultsWithDisplayData = new ArrayList<Register>();
      // Rows with null display data, or whose display data starts with "refer_to", are dropped
      // before matching, so only rows with their own content can be chosen.
      for(Register reg:results){
        String displayData = reg.getDisplayData();
        if (displayData != null
            && !displayData.startsWith("refer_to")) {
          resultsWithDisplayData.add(reg);
        }
      }

      /**
       * Find the first register in the list of registers that
       * matches the input name
       */
      Register result = findMatchingRegister(resultsWithDisplayData, regName);
      if (result != null) {
        return result;
      }

      return null;
    }

    /**
     * Mirrors queryRegister for bits, with the same optional PDF path and the same null-on-empty
     * rule.
     */
    private ISmartManualIoRegisterInfo queryBit(String dbName, IIoRegisterName regName, boolean allowWildcard) throws SearchManualException {
      assert regName.isBit() : "regName must be Bit type";
      String pdfPath = "";

      try {
        pdfPath = smartMan.getPDFLocation(dbName);
      } catch (Exception e) { }

      /** Query all matching registers... usually 1 but in some cases
       *  multiple registers may match the requested register name
       */
      List<Bit> results = new ArrayList<Bit>();
      if( ! allowWildcard ) {
        results = smartMan.getBitList(dbName,
            regName.getModuleName(),
            regName.getRegisterName(),
            regName.getBitName(),0,0,true);
      }else{
        // The wildcard path first resolves the real register through the inexact register search,
        // and only then looks up the bit.
        Bit result = queryBitInexactRegister(dbName, regName);
        if(result != null)
          results.add(result);
      }

      if( results == null || results.isEmpty() ) return null;
      return new BitSmartManualInfo(regName, results, pdfPath);
    }

    private Bit queryBitInexactRegister(String dbName, IIoRegisterName regName) throws SearchManualException{
      Register registerInfo = queryRegisterInexact(dbName, regName);
      if(registerInfo != null) {
          smartMan.getPDFLocation(dbName);
          //Lets look up bit info now
          Bit result = smartMan.getBit(dbName, regName.getModuleName(), registerInfo.getRegisterSymbolName(), regName.getBitName(),null);
          if (result != null){
            return result;
          }
      }
      return null;
    }
  }
