/*
 * Maps the JSON reply of the update-project mutation in the same nested shape as the create reply.
 * The data object binds to SoftwareUpdateProject, and its sftSoftwareUpdateProject property binds
 * to SoftwareProjectData. That object's data property holds the updated R365SoftwareProject, which
 * the Java field names softwareProject. getData().getUpdateSoftwareProject() walks the chain.
 */
package com.velrator.tools.r365.internal.qraphqlclient.softwareproject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.model.R365SoftwareProject;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MutationSoftwareUpdateProjectResponse extends AbstractGraphQlResponse {

   @JsonIgnoreProperties(ignoreUnknown = true)
   public static class SoftwareUpdateProject {

      @JsonProperty(value ="sftSoftwareUpdateProject" )
       private SoftwareProjectData sftSoftwareUpdateProject = null;

       public SoftwareUpdateProject() {
           super();
       }

       public R365SoftwareProject getUpdateSoftwareProject() {
           // Returns null rather than throwing when the mutation field is missing; a missing inner
           // data object also comes back as null.
           return sftSoftwareUpdateProject != null ? sftSoftwareUpdateProject.getSoftwareProject() : null;
       }
   }
   @JsonIgnoreProperties(ignoreUnknown = true)
   public static class SoftwareProjectData {

       @JsonProperty(value = "data")
       private R365SoftwareProject softwareProject ;

       public SoftwareProjectData() {
           super();
       }

       public R365SoftwareProject getSoftwareProject() {
           return softwareProject;
       }
   }

   private SoftwareUpdateProject data;

   public MutationSoftwareUpdateProjectResponse() {
       super();
   }

   public SoftwareUpdateProject getData() {
       return data;
   }
 }
