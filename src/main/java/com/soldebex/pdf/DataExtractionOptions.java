/*
 * Holds data extraction settings as named entries in a dictionary inherited from OptionsBase, and
 * hands that dictionary's native handle to DataExtractionModule through getHandle. Each getter
 * looks its key up and falls back to a fixed default when the key is absent or holds a null
 * object. Each setter writes its key and returns this, so calls can be chained, for example new
 * DataExtractionOptions().setLanguage(...).setPages(...). Zone methods add rectangle collections
 * under a page index.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

public class DataExtractionOptions extends OptionsBase  {

  public DataExtractionOptions() throws PDFNetException
  {
    super();
  }
  
  public DataExtractionOptions(String options) throws PDFNetException {
    super(options);
  }
  
  /**
   * Returns the handle of the same dictionary the setters write, so settings made before an
   * extraction call travel with it.
   */
  @Override
  final long getHandle() throws PDFNetException
  {
    return mDict.__GetHandle();
  }

  public boolean getDeepLearningAssist() throws PDFNetException
  {
    Obj deep_learning_assist = mDict.findObj("DeepLearningAssist");
    // A missing key and an explicit null object both fall through to false.
    if ((deep_learning_assist != null) && !deep_learning_assist.isNull())
      return deep_learning_assist.getBool();
    return false;
  }

  public DataExtractionOptions setDeepLearningAssist(boolean deep_learning_assist) throws PDFNetException
  {
    putBool("DeepLearningAssist", deep_learning_assist);
    return this;
  }


  /**
   * page_number is 1-based and becomes a 0-based index: page 1 gives index 0, page 3 gives 2.
   */
  public DataExtractionOptions addExclusionZonesForPage(RectCollection exclusion_zones_for_page, int page_number) throws PDFNetException
  {
    insertRectCollection("ExclusionZones", exclusion_zones_for_page, page_number - 1);
    return this;
  }

  public String getFormExtractionEngine() throws PDFNetException
  {
    Obj form_extraction_engine = mDict.findObj("FormExtractionEngine");
    if ((form_extraction_engine != null) && !form_extraction_engine.isNull())
      return form_extraction_engine.getAsPDFText();

    // Default when the key is unset.
    return "Form";
  }

  public DataExtractionOptions setFormExtractionEngine(String form_extraction_engine) throws PDFNetException
  {
    putText("FormExtractionEngine", form_extraction_engine);
    return this;
  }


  /**
   * Same 1-based to 0-based page conversion as the exclusion zones, stored under a separate key.
   */
  public DataExtractionOptions addInclusionZonesForPage(RectCollection inclusion_zones_for_page, int page_number) throws PDFNetException
  {
    insertRectCollection("InclusionZones", inclusion_zones_for_page, page_number - 1);
    return this;
  }

  public String getLanguage() throws PDFNetException
  {
    Obj language = mDict.findObj("Language");
    if ((language != null) && !language.isNull())
      return language.getAsPDFText();


    // An unset language reads back as the empty string, not null.
    return "";
  }

  public DataExtractionOptions setLanguage(String language) throws PDFNetException
  {
    putText("Language", language);
    return this;
  }

  public String getOverlappingFormFieldBehavior() throws PDFNetException
  {
    Obj overlapping_form_field_behavior = mDict.findObj("OverlappingFormFieldBehavior");
    if ((overlapping_form_field_behavior != null) && !overlapping_form_field_behavior.isNull())
      return overlapping_form_field_behavior.getAsPDFText();


    // Default when the key is unset.
    return "KeepNew";
  }

  public DataExtractionOptions setOverlappingFormFieldBehavior(String overlapping_form_field_behavior) throws PDFNetException
  {
    putText("OverlappingFormFieldBehavior", overlapping_form_field_behavior);
    return this;
  }

  public String getPDFPassword() throws PDFNetException
  {
    Obj pdf_password = mDict.findObj("PDFPassword");
    if ((pdf_password != null) && !pdf_password.isNull())
      return pdf_password.getAsPDFText();


    // Unset reads as the empty string; the password is stored as text in the same dictionary as
    // every other option.
    return "";
  }

  public DataExtractionOptions setPDFPassword(String pdf_password) throws PDFNetException
  {
    putText("PDFPassword", pdf_password);
    return this;
  }

  public String getPages() throws PDFNetException
  {
    Obj pages = mDict.findObj("Pages");
    if ((pages != null) && !pages.isNull())
      return pages.getAsPDFText();


    // Empty when unset; the string is stored and returned as given, with no parsing in this class.
    return "";
  }

  public DataExtractionOptions setPages(String pages) throws PDFNetException
  {
    putText("Pages", pages);
    return this;
  }
}
