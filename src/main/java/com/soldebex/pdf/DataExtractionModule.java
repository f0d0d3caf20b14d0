/*
 * Static bridge from Java callers to native data extraction: each public method turns an engine
 * constant into its int code and an optional options object into a native handle, calls one of the
 * native methods declared at the end, and then keeps the Java objects whose handles it passed
 * referenced until that call has returned. Overloads without options, or given null options, pass
 * a handle of 0. Results come back either as a returned string or as output written to a path or
 * to a filter.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.filters.Filter;
import com.soldebex.helpers.ReachabilityHelper;
import com.soldebex.sdf.Doc;

import java.util.HashMap;

public class DataExtractionModule {
  /**
   * Selects the extraction engine; each constant carries a fixed int code, which is the only form
   * of it the native layer receives.
   */
  public enum
  DataExtractionEngine
  {
	  e_tabular(0),
	  e_form(1),
	  e_doc_structure(2),
    e_form_key_value(3),
    e_generic_key_value(4);
	  
	  final int code;
	  
	  private DataExtractionEngine(int code)
	  {
		  this.code = code;
	  }
	  
	  /**
	   * Reverse lookup from code to constant, filled once when the enum class initializes; the
	   * codes 0 to 4 are distinct, so no entry overwrites another.
	   */
	  private static HashMap<Integer, DataExtractionEngine> codeToEngine = new HashMap<Integer, DataExtractionEngine>();
	  
	  static
	  {
		  for (DataExtractionEngine engine : DataExtractionEngine.values())
			  codeToEngine.put(engine.code, engine);
	  }
  }

  /**
   * Private, so the class is used only through its static methods.
   */
  private DataExtractionModule() {
  }

  public static boolean isModuleAvailable(DataExtractionEngine engine) throws PDFNetException
  {
    return IsModuleAvailable(engine.code);
  }

  public static String extractData(String input_path, DataExtractionEngine engine) throws PDFNetException
  {
    // A handle of 0 stands for no options.
    return ExtractDataAsString(input_path, engine.code, 0);
  }
  
  public static String extractData(String input_path, DataExtractionEngine engine, DataExtractionOptions options) throws PDFNetException
  {
    // Stays 0 when options is null, the same value the overload without options sends.
    long hndl = 0;
    
    if (options != null)
    {
      hndl = options.getHandle();
    }
    
    String res = ExtractDataAsString(input_path, engine.code, hndl);
    
    // Runs after the native call, so options is still referenced while its handle is in use.
    ReachabilityHelper.ensureReachable(options);
    
    return res;
  }
  
  public static void extractData(String input_path, String output_path, DataExtractionEngine engine) throws PDFNetException
  {
    ExtractData(input_path, output_path, engine.code, 0);
  }
  
  public static void extractData(String input_path, String output_path, DataExtractionEngine engine, DataExtractionOptions options) throws PDFNetException
  {
    long hndl = 0;
    
    if (options != null)
    {
      hndl = options.getHandle();
    }
    
    ExtractData(input_path, output_path, engine.code, hndl);
    
    ReachabilityHelper.ensureReachable(options);
  }

  public static void detectAndAddFormFieldsToPDF(Doc pdf_doc) throws PDFNetException
  {
    // pdf_doc must be non-null: its handle is read before the call, so null throws
    // NullPointerException here.
    DetectAndAddFormFieldsToPDF(pdf_doc.__GetHandle(), 0);
    
    ReachabilityHelper.ensureReachable(pdf_doc);
  }

  public static void detectAndAddFormFieldsToPDF(Doc pdf_doc, DataExtractionOptions options) throws PDFNetException
  {
    long hndl = 0;
    
    if (options != null)
    {
      hndl = options.getHandle();
    }
    
    DetectAndAddFormFieldsToPDF(pdf_doc.__GetHandle(), hndl);
    
    // Both the document and the options are kept referenced until the native call returns, since
    // both handles were passed to it.
    ReachabilityHelper.ensureReachable(pdf_doc);
    ReachabilityHelper.ensureReachable(options);
  }

  public static void extractToXLSX(String input_path, String output_path) throws PDFNetException
  {
    ExtractToXLSX(input_path, output_path, 0);
  }

  public static void extractToXLSX(String input_path, String output_path, DataExtractionOptions options) throws PDFNetException
  {
    long hndl = 0;
    
    if (options != null)
    {
      hndl = options.getHandle();
    }
    
    ExtractToXLSX(input_path, output_path, hndl);
    
    ReachabilityHelper.ensureReachable(options);
  }

  public static void extractToXLSX(String input_path, Filter output_filter) throws PDFNetException
  {
    // output_filter must be non-null, because its handle is read directly; output goes to the
    // filter rather than to a file path.
    ExtractToXLSXWithFilter(input_path, output_filter.__GetHandle(), 0);
    
    ReachabilityHelper.ensureReachable(output_filter);
  }

  public static void extractToXLSX(String input_path, Filter output_filter, DataExtractionOptions options) throws PDFNetException
  {
    long hndl = 0;
    
    if (options != null)
    {
      hndl = options.getHandle();
    }
    
    ExtractToXLSXWithFilter(input_path, output_filter.__GetHandle(), hndl);
    
    ReachabilityHelper.ensureReachable(output_filter);
    ReachabilityHelper.ensureReachable(options);
  }

  /**
   * Native entry points take only engine codes, strings and raw handles; every wrapper above
   * passes 0 as the options handle when it has no options.
   */
  static native boolean IsModuleAvailable(int engine);

  static native String ExtractDataAsString(String input_path, int engine, long hndl_options);

  static native void ExtractData(String input_path, String filename, int engine, long hndl_options);

  static native void DetectAndAddFormFieldsToPDF(long hndl_pdf_doc, long hndl_options);

  static native void ExtractToXLSX(String input_path, String filename, long hndl_options);

  static native void ExtractToXLSXWithFilter(String input_path, long hndl_output_filter, long hndl_options);
}
