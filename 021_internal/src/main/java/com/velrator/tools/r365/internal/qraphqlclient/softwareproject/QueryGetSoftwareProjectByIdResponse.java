/*
 * Maps the JSON reply of the by-id query. The top-level data object binds to SoftwareProjectData,
 * whose sftSoftwareProjectById property holds the project directly as R365SoftwareProject. Unknown
 * JSON properties are ignored at both levels.
 */
package com.velrator.tools.r365.internal.qraphqlclient.softwareproject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.model.R365SoftwareProject;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryGetSoftwareProjectByIdResponse extends AbstractGraphQlResponse {

   @JsonIgnoreProperties(ignoreUnknown = true)
   public static class SoftwareProjectData {

      @JsonProperty(value ="sftSoftwareProjectById" )
       private R365SoftwareProject sftSoftwareProjectById = null;

       public SoftwareProjectData() {
           super();
       }
 
       public R365SoftwareProject getSoftwareProjectById() {
           // Null when the JSON carries no project under that key, because the field starts out
           // null.
           return sftSoftwareProjectById;
       }
   }


   private SoftwareProjectData data;

   public QueryGetSoftwareProjectByIdResponse() {
       super();
   }

   public SoftwareProjectData getData() {
       return data;
   }
 }
