// Stand-in of the platform's cis query service: a query is built with select, from and where,
// and fetch hands it to the service.
package com.vmware.cis.data.api;

import java.util.ArrayList;
import java.util.List;

public interface QueryService {

   ResultSet fetch(String[] properties, String[] models, List<PropertyPredicate> filter);

   default Builder select(String[] properties) {
      return new Builder(this, properties);
   }

   /** Predicates are joined with AND, the one operator the plug-in uses. */
   class Builder {
      private final QueryService service;
      private final String[] properties;
      private final List<PropertyPredicate> filter = new ArrayList<>();
      private String[] models;

      Builder(QueryService service, String[] properties) {
         this.service = service;
         this.properties = properties;
      }

      public Builder from(String[] models) {
         this.models = models;
         return this;
      }

      public Builder where(LogicalOperator operator, List<PropertyPredicate> predicates) {
         filter.addAll(predicates);
         return this;
      }

      public Builder where(String property, PropertyPredicate.ComparisonOperator operator,
            Object comparableValue) {
         filter.add(new PropertyPredicate(property, operator, comparableValue));
         return this;
      }

      public Builder opId(String opId) {
         return this;
      }

      public ResultSet fetch() {
         return service.fetch(properties, models, filter);
      }
   }
}
