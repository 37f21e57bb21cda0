// Stand-in of the client platform's query helpers; every query goes to the given data service.
package com.vmware.vise.data.query.util;

import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.ResourceSpec;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QueryUtil {

   private static final int SEARCHABLE_ATTEMPTS = 50;

   public static ResultSet getData(DataService dataService, QuerySpec query) {
      return dataService.getData(query);
   }

   /** The property's values for the given objects; a failed query throws its error. */
   public static PropertyValue[] getProperty(DataService dataService, Object[] objects,
         String property) throws Exception {
      CompositeConstraint anyObject = new CompositeConstraint();
      anyObject.conjoiner = Conjoiner.OR;
      anyObject.nestedConstraints = Arrays.stream(objects)
            .map(QueryUtil::createObjectIdentityConstraint).toArray(Constraint[]::new);
      ResultSet resultSet = getData(dataService, createQuery(anyObject, new String[] { property }));
      if (resultSet.error != null) {
         throw resultSet.error;
      }
      List<PropertyValue> values = new ArrayList<>();
      for (ResultItem item : resultSet.items) {
         values.addAll(Arrays.asList(item.properties));
      }
      return values.toArray(new PropertyValue[0]);
   }

   /** Waits until a query for the object with the given properties finds it. */
   public static void waitUntilSearchable(DataService dataService, Object object,
         String[] properties) throws Exception {
      QuerySpec query = createQuery(createObjectIdentityConstraint(object), properties);
      for (int attempt = 1; getData(dataService, query).items.length == 0; attempt++) {
         if (attempt == SEARCHABLE_ATTEMPTS) {
            throw new MethodFault("The object " + object + " did not become searchable.");
         }
         Thread.sleep(100);
      }
   }

   public static ObjectIdentityConstraint createObjectIdentityConstraint(Object object) {
      ObjectIdentityConstraint constraint = new ObjectIdentityConstraint();
      constraint.target = object;
      return constraint;
   }

   public static RelationalConstraint createRelationalConstraint(String relation,
         Constraint constraintOnRelatedObject, boolean hasInverseRelation, String targetType) {
      RelationalConstraint constraint = new RelationalConstraint();
      constraint.relation = relation;
      constraint.constraintOnRelatedObject = constraintOnRelatedObject;
      constraint.hasInverseRelation = hasInverseRelation;
      constraint.targetType = targetType;
      return constraint;
   }

   public static ResourceSpec createEmptyResourceSpec() {
      return new ResourceSpec();
   }

   private static QuerySpec createQuery(Constraint constraint, String[] properties) {
      QuerySpec query = new QuerySpec();
      query.resourceSpec = createEmptyResourceSpec();
      query.resourceSpec.constraint = constraint;
      PropertySpec propertySpec = new PropertySpec();
      propertySpec.propertyNames = properties;
      query.resourceSpec.propertySpecs = new PropertySpec[] { propertySpec };
      return query;
   }
}
