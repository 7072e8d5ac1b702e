<%@page contentType="text/html" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
  <head>
    <meta charset="UTF-8">
    <title>Flights</title>
  </head>
  <body>
    <%@include file="WEB-INF/flights.jspf"%>
  </body>
</html>
