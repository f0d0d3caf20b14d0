/*
 * A puzzle item of an edition: a type string and the edition guid it belongs to, on top of the
 * inherited content fields.
 */
package com.sollario.reader_sdk.component.object.content.template;


public class TemplatePuzzle extends com.sollario.reader_sdk.component.object.content.BaseContent {
    protected String puzzleType;
    protected String editionGuid;

    public String getPuzzleType() { return puzzleType; }
    public void setPuzzleType(String v) { this.puzzleType = v; }
    public String getEditionGuid() { return editionGuid; }
    public void setEditionGuid(String v) { this.editionGuid = v; }

}
