/*
 * Maps the JSON reply of the create-project mutation through two wrapper levels that match the
 * query's shape. The data object holds SoftwareCreateProjectData. Its sftSoftwareCreateProject
 * property holds CreateProjectData, and that object's data property holds the new
 * R365SoftwareProject. Callers reach the project with getData().getCreateSoftwareProject().
 */
package com.velrator.tools.r365.internal.qraphqlclient.softwareproject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.model.R365SoftwareProject;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MutationSoftwareCreateProjectResponse extends AbstractGraphQlResponse {

   @JsonIgnoreProperties(ignoreUnknown = true)
   public static class SoftwareCreateProjectData {

      @JsonProperty(value ="sftSoftwareCreateProject" )
       private CreateProjectData sftSoftwareCreateProject = null;

       public SoftwareCreateProjectData() {
           super();
       }

       public R365SoftwareProject getCreateSoftwareProject() {
           // The null guard covers a missing or null mutation field in the JSON; a null inner data
           // object also yields null.
           return sftSoftwareCreateProject != null ? sftSoftwareCreateProject.getData() : null;
       }
   }
   @JsonIgnoreProperties(ignoreUnknown = true)
   public static class CreateProjectData {

       @JsonProperty(value = "data")
       private R365SoftwareProject data ;

       public CreateProjectData() {
           super();
       }

       public R365SoftwareProject getData() {
           return data;
       }
   }

   private SoftwareCreateProjectData data;

   public MutationSoftwareCreateProjectResponse() {
       super();
   }

   public SoftwareCreateProjectData getData() {
       return data;
   }
 }
