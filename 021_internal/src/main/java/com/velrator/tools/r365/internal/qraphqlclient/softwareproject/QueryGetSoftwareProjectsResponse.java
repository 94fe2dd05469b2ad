/*
 * Maps the JSON reply of the list query. The top-level data object binds to
 * SoftwareProjectsArrayData, whose sftSoftwareProjects array binds to R365SoftwareProject[].
 * Unknown JSON properties are ignored at both levels.
 */
package com.velrator.tools.r365.internal.qraphqlclient.softwareproject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.model.R365SoftwareProject;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryGetSoftwareProjectsResponse extends AbstractGraphQlResponse {

   @JsonIgnoreProperties(ignoreUnknown = true)
   public static class SoftwareProjectsArrayData {

      @JsonProperty(value ="sftSoftwareProjects" )
       private R365SoftwareProject[] softwareProjects = null;

       public SoftwareProjectsArrayData() {
           super();
       }
 
       public R365SoftwareProject[] getSoftwareProjects() {
           // Returns the stored array itself, not a copy, and null when the reply lacks the list.
           return softwareProjects;
       }
   }


   private SoftwareProjectsArrayData data;

   public QueryGetSoftwareProjectsResponse() {
       super();
   }

   public SoftwareProjectsArrayData getData() {
       return data;
   }
 }
