<%@page contentType="text/html" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
  <head>
    <meta charset="UTF-8">
    <title>Flights (admin)</title>
  </head>
  <body>
    <%@include file="WEB-INF/flights.jspf"%>
    <h2>Add a user</h2>
    <form id="addUser">
      <label>Username <input name="username" required></label>
      <label>Password <input name="password" type="password" required></label>
      <button>Add</button>
      <output id="added"></output>
    </form>
    <script>
      var userForm = document.getElementById('addUser');
      userForm.onsubmit = function (event) {
        event.preventDefault();
        var params = new URLSearchParams(new FormData(userForm));
        params.set('action', 'addUser');
        fetch('Brirezo', {method: 'POST', body: params}).then(function (res) {
          return res.text();
        }).then(function (text) {
          document.getElementById('added').textContent = text;
        });
      };
    </script>
  </body>
</html>
